package com.daldero.network.s2g3g.settings.gui;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daldero.network.s2g3g.settings.SwitchHelper;

import java.util.Collections;
import java.util.List;

/**
 * Lists the launcher activities of the installed apps. The one tapped is returned to
 * ApplicationAddNew as its ResolveInfo under "INFO" with RESULT_OK.
 */
public class ApplicationSelector extends ListActivity {

	private List<ResolveInfo> apps;

	@Override
	public void onCreate(Bundle icicle) {
		SwitchHelper.applyTheme(this);
		super.onCreate(icicle);

		PackageManager pm = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		apps = pm.queryIntentActivities(intent, 0);
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

		CharSequence[] labels = new CharSequence[apps.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = apps.get(i).loadLabel(pm);
		setListAdapter(new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_list_item_1, labels));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent result = new Intent();
		result.putExtra("INFO", apps.get(position));
		setResult(Activity.RESULT_OK, result);
		finish();
	}
}
