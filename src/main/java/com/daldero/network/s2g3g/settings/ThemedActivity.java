/*
 * Applies the app theme in onCreate for every activity that extends this class.
 */
package com.daldero.network.s2g3g.settings;

import android.app.Activity;
import android.os.Bundle;

public class ThemedActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SwitchHelper.applyTheme(this);
	}

}
