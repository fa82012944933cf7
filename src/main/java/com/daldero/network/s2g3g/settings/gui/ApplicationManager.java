/*
 * Lists the per-app network rules saved in shared preferences and lets the user add, edit or
 * delete them. refreshList rebuilds the whole list from AppListStore each time. Entries whose
 * launcher activity no longer resolves are hidden but stay stored. Adding and editing both open
 * ApplicationAddNew, and the returned AppEntry is written under a key built from its activity
 * name, so an edit overwrites the old entry. Deleting removes that key and then rebuilds the list.
 */
package com.daldero.network.s2g3g.settings.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldero.common.AppEntry;
import com.daldero.common.AppListStore;
import com.daldero.common.net.NetworkSettings;
import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.ThemedActivity;
import com.daldero.network.s2g3g.settings.preferences.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class ApplicationManager extends ThemedActivity {

	private LinearLayout itemList;
	private PackageManager packageManager;

	/**
	 * Both codes are handled the same way in onActivityResult.
	 */
	private final int requestNew = 150;
	private final int requestEdit = 151;

	/**
	 * Returns the row for entry, or null when its launcher activity cannot be found; callers must
	 * drop null rows.
	 */
	private LinearLayout createItemView(final AppEntry entry) {
		LinearLayout ly = (LinearLayout) getLayoutInflater().inflate(
				R.layout.application_item, null);

		// Check if the app is still installed. Otherwise skip it
		ResolveInfo info = AppListStore.findLauncherActivity(this, entry);

		if (info == null) {
			// The entry is only left out of the display; its stored preference is kept.
			ly = null;

		} else {
			// The click handler reads the entry back from this tag rather than from the captured
			// parameter.
			ly.setTag(entry);
			ly.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(ApplicationManager.this,
							ApplicationAddNew.class);
					AppEntry entry = (AppEntry) v.getTag();
					i.putExtra("APPLICATION", entry);
					startActivityForResult(i, requestEdit);
				}
			});

			((ImageView) ly.findViewById(R.id.imgIcon))
					.setBackgroundDrawable(info
							.loadIcon(packageManager));
			((TextView) ly.findViewById(R.id.lblTitle))
					.setText(info.loadLabel(packageManager));

			((TextView) ly.findViewById(R.id.lblNetworkModeOnStart))
					.setText(String.format("%s %s",
							getString(R.string.cfg_036),
							NetworkSettings.getModeName(entry
									.getNtOnStart())));
			((TextView) ly.findViewById(R.id.lblNetworkModeOnStop))
					.setText(String.format("%s %s",
							getString(R.string.cfg_037),
							NetworkSettings.getModeName(entry
									.getNtOnStop())));
			((TextView) ly.findViewById(R.id.lblChangeDelay)).setText(String
					.format("%s %s %s.", getString(R.string.cfg_038),
							entry.getChangeDelay(), entry.getDelayUnit()));

			// The delete handler commits the removal before rebuilding from storage, so the
			// rebuilt list no longer has the row.
			View.OnClickListener l = new View.OnClickListener() {
				public void onClick(View v) {
					removeApplication(entry);
					refreshList();
				}
			};
			ly.findViewById(R.id.imgDelete).setOnClickListener(l);
		}

		return ly;
	}

	/**
	 * All views are removed first because buildItemViews creates fresh rows for every stored
	 * entry, and adding them to the old rows would duplicate them.
	 */
	private void refreshList() {
		// Clear Items
		itemList.removeAllViews();

		// Build and add contents
		List<LinearLayout> lst = buildItemViews();
		for (LinearLayout ly : lst) {
			itemList.addView(ly);
		}
	}

	private List<LinearLayout> buildItemViews() {
		// Read from SharedPreferences
		SharedPreferences prefs = PreferenceHelper.getSharedPreferences(this);
		List<AppEntry> appList = AppListStore.readEntries(prefs);
		// Sized to the stored count; the list ends up shorter when rows are skipped.
		List<LinearLayout> list = new ArrayList<LinearLayout>(appList.size());

		for (AppEntry entry : appList) {
			LinearLayout ly = createItemView(entry);

			if (ly != null) {
				list.add(ly);
			}
		}

		return list;
	}

	private boolean saveApplication(AppEntry entry) {
		SharedPreferences prefs = PreferenceHelper.getSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		// The key comes from the activity name alone, so two entries for one activity share a slot
		// and the later write wins.
		editor.putString(AppListStore.buildActivityKey(entry.getActivity()), AppListStore.serializeEntry(entry));

		// commit writes synchronously and returns whether it succeeded; onActivityResult refreshes
		// only on true.
		return editor.commit();
	}

	private void removeApplication(AppEntry entry) {
		SharedPreferences prefs = PreferenceHelper.getSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		editor.remove(AppListStore.buildActivityKey(entry.getActivity()));

		// The commit result is ignored; the caller refreshes regardless.
		editor.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == requestNew || requestCode == requestEdit) {
				// A RESULT_OK reply is assumed to carry data with an "APPLICATION" extra.
				AppEntry appToAdd = (AppEntry) data
						.getSerializableExtra("APPLICATION");
				if (saveApplication(appToAdd)) {
					refreshList();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.application_manager);
		itemList = findViewById(R.id.lstItems);
		packageManager = getPackageManager();

		// packageManager must be set before this call because createItemView uses it to load icons
		// and labels.
		refreshList();

		// Set callback for add-new
		View.OnClickListener addNewListener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ApplicationManager.this,
						ApplicationAddNew.class);
				startActivityForResult(i, requestNew);
			}
		};
		findViewById(R.id.imgAddNew).setOnClickListener(addNewListener);
		findViewById(R.id.lblAddNew).setOnClickListener(addNewListener);
	}
}
