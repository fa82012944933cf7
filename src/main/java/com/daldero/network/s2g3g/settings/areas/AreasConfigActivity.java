/*
 * Lists the stored area rules and opens AreaAddGui to edit one or to add a new one. The list
 * view's adapter and the store share one AreaItem list, so onActivityResult can update the store,
 * save it and then just refresh the adapter.
 */
package com.daldero.network.s2g3g.settings.areas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daldero.common.LogUtils;
import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.ThemedActivity;

import java.util.List;

public class AreasConfigActivity extends ThemedActivity {

	private ListView itemList = null;
	private AreaAdapter adapter = null;
	private List<AreaItem> areas = null;
	private AreaStore store = null;

	private void setupList() {
		itemList = findViewById(R.id.lstItems);
		areas = store.getItems();
		adapter = new AreaAdapter(this, areas);
		itemList.setAdapter(adapter);
		itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent newIntent = new Intent(AreasConfigActivity.this,
						AreaAddGui.class);
				// Passes the tapped item; the editor returns it under the same key, and updateItem
				// matches it by name.
				newIntent.putExtra("ITEM", areas.get(pos));
				startActivityForResult(newIntent, 1000);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultData) {
		// The request code is not checked, so both edit and add results go through updateItem,
		// which appends when the name is new.
		if (resultCode == Activity.RESULT_OK) {
			AreaItem item = (AreaItem) resultData
					.getSerializableExtra("ITEM");
			store.updateItem(item);
			store.save();
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.areas_config_gui);
			store = new AreaStore(this);

			setupList();	
			// Sent once per creation, after the list has been set up from stored preferences.
			sendBroadcast(new Intent("com.daldero.common.areas.AREAS_LIST_REQUEST"));
			
			// Starting the editor without an ITEM extra puts it in add mode.
			View.OnClickListener addNewAreaClick = new View.OnClickListener() {
				@Override
				public void onClick(View parent) {
					Intent intent = new Intent(AreasConfigActivity.this,
							AreaAddGui.class);
					startActivityForResult(intent, 1000);
				}
			};

			findViewById(R.id.imgAddNew).setOnClickListener(addNewAreaClick);
			findViewById(R.id.lblAddNew).setOnClickListener(addNewAreaClick);						
		} catch (Exception Ex) {
			LogUtils.logError(this, "", Ex.getMessage(), Ex, true, true, false);
			finish();
		}
	}
}
