/*
 * Test screen whose buttons either ask SwitchHelper for a fixed network mode or log the current
 * network type with its mode name, generation and SDK level.
 */
package com.daldero.network.s2g3g.settings.test;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.daldero.common.LogUtils;
import com.daldero.common.net.NetworkSettings;
import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.SwitchHelper;
import com.daldero.network.s2g3g.settings.ThemedActivity;

public class TestModeGui extends ThemedActivity {

	/**
	 * All three switch buttons come through here. They differ only in the literal mode they pass,
	 * and the other arguments stay fixed with the "Test Mode" tag.
	 */
	private void changeNetworkMode(int networkMode) {
		SwitchHelper.requestSwitch(this, 0, networkMode, false, false, "Test Mode");
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.test_mode_gui);

		findViewById(R.id.btChangeTo2g).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeNetworkMode(1);
			}
		});

		findViewById(R.id.btChangeTo3g).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeNetworkMode(3);
			}
		});

		findViewById(R.id.btChangeTo4g).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeNetworkMode(9);
			}
		});

		findViewById(R.id.btShowNetworkMode).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int networkType = NetworkSettings.getNetworkType(TestModeGui.this);
				String name = NetworkSettings.getModeName(networkType);

				// The generation is computed from the type that was just read, unlike the JB
				// button, which asks NetworkSettings.getGeneration for it directly.
				int generation = NetworkSettings.toGeneration(networkType);

				// This gives text shaped like SDK(<level>)-> <name> CLASS: <generation>G.
				String message = String.format("SDK(%s)-> %s CLASS: %sG", Build.VERSION.SDK_INT, name, generation);

				LogUtils.logMessage(TestModeGui.this, "", message, false, true);
			}
		});

		findViewById(R.id.btShowNetworkModeForJB).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = NetworkSettings.getModeName(NetworkSettings.getNetworkType(TestModeGui.this));
				// The generation comes from the context instead of from networkType, so the two
				// buttons can report different classes for the same mode.
				int generation = NetworkSettings.getGeneration(TestModeGui.this);
				String message = String.format("JB MODE SDK(%s)-> %s CLASS: %sG", Build.VERSION.SDK_INT, name, generation);
				LogUtils.logMessage(TestModeGui.this, "", message, false, true);
			}
		});
	}
}
