/*
 * Asks the user to confirm a network switch and, on yes, forwards every extra of its own intent
 * either to the Delayer service or in a SWITCH_NETWORK broadcast.
 */
package com.daldero.network.s2g3g.settings.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.daldero.common.LogUtils;
import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.ThemedActivity;
import com.daldero.network.s2g3g.settings.services.Delayer;
import com.daldero.network.s2g3g.settings.stats.StatsHelper;

public class ConfirmDialog extends ThemedActivity {

	private void performAction() {
		// A true "NETWORK_TRANSFER_RATE_STATE" extra hands the switch to Delayer with the same
		// extras; otherwise the broadcast goes out at once.
		if (getIntent().getBooleanExtra("NETWORK_TRANSFER_RATE_STATE", false)) {

			// Delay the network transition
			Intent timerIntent = new Intent(this, Delayer.class);
			timerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			timerIntent.putExtras(getIntent().getExtras());
            startService(timerIntent);

		} else {
			Intent i = new Intent("com.daldero.network.s2g3g.SWITCH_NETWORK");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtras(getIntent().getExtras());
			sendBroadcast(i);

			// The mode recorded is the copied "NT" extra, or -1 when it is absent.
			StatsHelper.recordNetMode(this, i.getIntExtra("NT", -1));
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.confirmation_gui);

		ConfirmClickListener lsn = new ConfirmClickListener();
		findViewById(R.id.btYes).setOnClickListener(lsn);
		findViewById(R.id.btNo).setOnClickListener(lsn);
	}

	class ConfirmClickListener implements View.OnClickListener {

		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.btYes:
					performAction();
					finish();
					break;

				case R.id.btNo:
					finish();
					break;
				}
			} catch (Exception ex) {
				LogUtils.logError(ConfirmDialog.this, "Examplesoft->ConfirmDialog",
						"Error: " + ex.getMessage(), ex, true, true, false);
			}
		}
	}
}
