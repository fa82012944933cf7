/*
 * Main settings screen. It lists the preferences from PreferenceHelper, saves them and
 * re-initializes the switch services on Apply, and shows an ad banner. onCreate sets things up in
 * this order: the ad SDK, the layout, a process-wide boot receiver, the preference view, the
 * buttons, the check for the switcher package, then the banner. A failure at any step is logged
 * and closes the activity. The options menu opens either the changelog or the test mode screen.
 */
package com.daldero.network.s2g3g.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.belvovik.mobileads.Belvovik;
import com.belvovik.mobileads.ads.BelvovikBannerView;
import com.daldero.common.LogUtils;
import com.daldero.common.PackageUtils;
import com.daldero.common.prefs.PreferenceList;
import com.daldero.common.state.StateHolder;
import com.daldero.common.ui.ViewUtils;
import com.daldero.network.s2g3g.settings.broadcast.BootReceiver;
import com.daldero.network.s2g3g.settings.preferences.PreferenceHelper;
import com.daldero.network.s2g3g.settings.test.TestModeGui;

public class Settings extends ThemedActivity {

	/**
	 * Built once per activity by refreshItems, then reused for saving and for disabling.
	 */
	private PreferenceList prefsView = null;
	private ButtonListener clickListener;
	private static StateHolder commonHelper = null;
	private static BootReceiver bootReceiver = null;
	private BelvovikBannerView bannerView;

	private int pendingCount = 0;
	private boolean versionReceived = false;
	private boolean xposedActive = false;
	private int remoteVersion = -1;
	private boolean remoteStatus = false;
	private String statusText = "";
	private boolean dirty = false;

	private BroadcastReceiver infoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				remoteStatus = intent.getExtras().getBoolean("STATUS", false);
				String ver = intent.getExtras().getString("VERSION", "1.0");
				ver = ver.replace(".", "").replaceAll("[^1-9]", "");
				remoteVersion = Integer.valueOf(ver);
				versionReceived = true;
			} catch (Exception e) {
				LogUtils.logError(Settings.this, "Daldero->Settings",
						"Error receiving info: " + e.getMessage(), e, false,
						true, false);
			}
		}
	};

	/**
	 * Builds the list only on the first call. Later calls detach and re-add the same view, so
	 * edits made in it survive.
	 */
	private void refreshItems() {

		if (prefsView == null)
			prefsView = PreferenceHelper.createPreferenceList(this);

		LinearLayout view = findViewById(R.id.lstItems);
		view.removeAllViews();
		view.addView(prefsView.getView());

	}

	/**
	 * Returns whether savePreferences succeeded, and services are re-initialized only in that
	 * case. Apply closes the screen only on true, so after a failed save the user's entries stay
	 * on screen.
	 */
	private boolean applySettings() {

		boolean retval = PreferenceHelper.savePreferences(this, prefsView);

		if (retval) {
			SwitchHelper.initializeServices(this);
		}

		return retval;
	}

	/**
	 * When the package is missing, the preference view and Apply are disabled and a message is
	 * logged. Cancel stays enabled so the screen can still be closed. This must run after
	 * refreshItems, because it reads prefsView.
	 */
	private void checkXposed() {

		xposedActive = PackageUtils.isPackageInstalled(this,
				"com.daldero.network.s2g3g.xposed.switcher");

		if (!xposedActive) {
			ViewUtils.setEnabled(prefsView.getView(), false);
			findViewById(R.id.btApply).setEnabled(false);
			LogUtils.logMessage(this, "Daldero->Settings",
					getString(R.string.cfg_068), false, true);
		}

	}

	private void loadBanner() {
		bannerView = findViewById(R.id.banner);
		bannerView.loadAd();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			Belvovik.initialize(this);

			// Has to come before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.settings);

			// Registered once, on the application context, so it is not tied to this activity's
			// lifetime.
			if (bootReceiver == null) {
				bootReceiver = new BootReceiver();
				getApplicationContext().registerReceiver(bootReceiver,
						bootReceiver.getIntentFilter());
			}

			refreshItems();

			clickListener = new ButtonListener();
			findViewById(R.id.btApply).setOnClickListener(clickListener);
			findViewById(R.id.btCancel).setOnClickListener(clickListener);

			checkXposed();

			loadBanner();

		} catch (Exception e) {
			LogUtils.logMessage(this, "Daldero->Settings",
					"Error on create settings: " + e.getMessage(), true, false);
			finish();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// bannerView is still null if onCreate failed before loadBanner ran.
		if (bannerView != null) {
			bannerView.destroy();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.mnuMain:
			Intent changelog = new Intent(this, Changelog.class);
			startActivity(changelog);
			handled = true;
			break;
		case R.id.mnuTestMode:
			Intent intent = new Intent(this, TestModeGui.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	public void onPause() {
		try {
			// An exception from super.onPause is logged instead of being thrown.
			super.onPause();
		} catch (Exception e) {
			LogUtils.logError(this, "Daldero->Settings", "Error onPause: "
					+ e.getMessage(), e, true, false, false);
		}
	}

	class ButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Any exception from saving is logged here instead of propagating out of the click.
			try {
				switch (v.getId()) {
				case R.id.btApply:
					if (applySettings())
						finish();
					break;
				case R.id.btCancel:
					finish();
					break;
				}

			} catch (Exception e) {
				LogUtils.logError(Settings.this, "Daldero->Settings",
						"Error: " + e.getMessage(), e, true, true, false);
			}
		}
	}

}
