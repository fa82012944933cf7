/*
 * Covers the traffic counter screen and the listener service behind it. While resumed, the
 * activity starts NetworkDataListener and writes the rx and tx extras of DATA_RX and DATA_TX
 * broadcasts into its labels. When paused, it sends STOP and stops updating. The service reads the
 * TrafficStats totals and broadcasts them when they change, until a STOP broadcast ends it with a
 * toast. The service is not driven synchronously by the test, so its test waits in bounded
 * sleep-and-idle loops.
 */
package com.daldero.network.s2g3g.settings.gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.services.NetworkDataListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageDataActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Sends one broadcast and drains the main looper so that registered receivers have run before
	 * the caller asserts.
	 */
	private void send(String action, String extra, long value) {
		app.sendBroadcast(new Intent(action).putExtra(extra, value));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void labelsFollowCounterBroadcastsWhileVisible() {
		ActivityController<ManageDataActivity> controller = Robolectric.buildActivity(ManageDataActivity.class).setup();
		ManageDataActivity activity = controller.get();
		// Creating the activity must start NetworkDataListener; the test checks the component of
		// the next started service.
		assertEquals(NetworkDataListener.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		TextView rx = activity.findViewById(R.id.lblRx);
		TextView tx = activity.findViewById(R.id.lblTx);
		send("DATA_RX", "rx", 1500);
		send("DATA_TX", "tx", 700);
		assertEquals("RX: 1500", rx.getText().toString());
		assertEquals("TX: 700", tx.getText().toString());

		// Pausing must send STOP as the latest broadcast and stop label updates: the later value 9
		// leaves "RX: 1500" in place.
		controller.pause();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("STOP", sent.get(sent.size() - 1).getAction());
		send("DATA_RX", "rx", 9);
		assertEquals("RX: 1500", rx.getText().toString());
	}

	@Test
	public void listenerBroadcastsChangedCountersUntilStop() throws Exception {
		Robolectric.buildService(NetworkDataListener.class, new Intent(app, NetworkDataListener.class)).create().startCommand(0, 1);
		Intent seen = null;
		// Up to 200 rounds of 10 ms, about two seconds. Each round raises the total rx so the
		// service sees a changed value, and the last DATA_RX found wins.
		for (int i = 0; i < 200 && seen == null; i++) {
			ShadowTrafficStats.setTotalRxBytes(4321 + i);
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
			for (Intent intent : shadowOf(app).getBroadcastIntents())
				if (intent.getAction().equals("DATA_RX"))
					seen = intent;
		}
		// The check is >= 4321 rather than an exact value because the broadcast may report the
		// total from any round.
		assertTrue(seen.getLongExtra("rx", -1) >= 4321);

		app.sendBroadcast(new Intent("STOP"));
		String toast = null;
		// The same bounded wait is used for the toast the service shows when it finishes after
		// STOP.
		for (int i = 0; i < 200 && toast == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
			toast = ShadowToast.getTextOfLatestToast();
		}
		assertEquals("Network Data Listener Service finished.", toast);
	}
}
