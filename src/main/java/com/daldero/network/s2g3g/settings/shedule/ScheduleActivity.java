/*
 * Shows the stored schedule items as a list of inflated rows and lets the user add, edit, delete
 * and enable or disable them. The ScheduleItemStore created in onCreate is the shared state: each
 * change goes through it, and reloadItems then rebuilds every row from the store's current list.
 * Adding and editing both open ScheduleViewItemActivity, each with its own request code.
 * onActivityResult uses that code to choose between addItem and updateItem for the returned item.
 * The store is written out only when Accept calls save before finishing; Cancel finishes without
 * calling save.
 */
package com.daldero.network.s2g3g.settings.shedule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldero.common.LogUtils;
import com.daldero.common.bitmap.BitmapUtils;
import com.daldero.common.net.NetworkSettings;
import com.daldero.network.s2g3g.settings.R;
import com.daldero.network.s2g3g.settings.ThemedActivity;
import com.daldero.network.s2g3g.settings.shedule.item.ScheduleItem;
import com.daldero.network.s2g3g.settings.shedule.item.ScheduleItemStore;
import com.daldero.network.s2g3g.settings.shedule.item.SettingState;

import java.util.List;

public class ScheduleActivity extends ThemedActivity
{
    /* Attributes *****************************************************************************/

    private final int addRequestCode = 152;
    private final int editRequestCode = 153;

    /**
     * Holds one inflated row per item; reloadItems empties it and refills it on every change.
     */
    private LinearLayout itemList;

    /**
     * One store for the activity's lifetime; the rows, their listeners and the result handler all
     * read and write it.
     */
    private ScheduleItemStore database = null;

    /* Private Logic **************************************************************************/

    /**
     * Creates a view for the schedule item.
     *
     * @param item schedule item to create the view.
     * @return Created view.
     */
    private LinearLayout createItemView(final ScheduleItem item)
    {
        // Stays null for a null item, and reloadItems skips adding a row in that case.
        LinearLayout layout = null;

        // Check input
        if (item != null)
        {
            // Obtain Layout
            layout = (LinearLayout) getLayoutInflater().inflate(R.layout.shedule_item, null);
            // The tag carries the row's item, so the click listener can send exactly that item to
            // the editor.
            layout.setTag(item);
            layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    final Intent itemIntent = new Intent(ScheduleActivity.this, ScheduleViewItemActivity.class);
                    // The ITEM extra puts the editor into edit mode, and the editor returns the
                    // changed item under the same key.
                    itemIntent.putExtra("ITEM", (ScheduleItem) view.getTag());
                    startActivityForResult(itemIntent, editRequestCode);
                }
            });

            // Set Icon
            final ImageView image = layout.findViewById(R.id.imgIcon);
            // The alarm icon is tinted green while the item is enabled and white while it is
            // disabled, so a toggle becomes visible after the reload redraws the row.
            final Bitmap imgBitmap = BitmapUtils.loadMaskedResource(
                    this, android.R.drawable.ic_lock_idle_alarm, item.isEnabled() ? Color.argb(255, 178, 249, 0) : Color.WHITE);
            image.setImageBitmap(imgBitmap);

            // Compose title
            String title = String.format("%s: %s",
                    getString(R.string.cfg_079),
                    LogUtils.formatDate(item.getStart(), "HH:mm"));
            // The label is added in brackets only when it is non-empty, giving a title such as
            // "<start text>: 07:30 (Work)".
            if (!item.getLabel().isEmpty())
            {
                title += " (" + item.getLabel() + ")";
            }

            ((TextView)layout.findViewById(R.id.lblStartHour)).setText(title);

            // Compose Details
            final StringBuilder builder = new StringBuilder();

            // A detail line is added only for a setting the item actually changes: network type -1
            // and DONT_CHANGE states are skipped. An item that changes nothing therefore gets an
            // empty detail text.
            if(item.getNetworkType() != -1)
            {
                builder.append(String.format("%s: %s", getString(R.string.cfg_081), NetworkSettings.getModeName(item.getNetworkType()))).append("\n");
            }
            if(item.getDataState() != SettingState.DONT_CHANGE)
            {
                builder.append(String.format("%s: %s", getString(R.string.cfg_082), database.getStateLabel(item.getDataState()))).append("\n");
            }
            if(item.getWifiState() != SettingState.DONT_CHANGE)
            {
                builder.append(String.format("%s: %s", getString(R.string.cfg_083), database.getStateLabel(item.getWifiState()))).append("\n");
            }
            if(item.getBluetoothState() != SettingState.DONT_CHANGE)
            {
                builder.append(String.format("%s: %s", getString(R.string.cfg_084), database.getStateLabel(item.getBluetoothState()))).append("\n");
            }
            if(item.getSyncState() != SettingState.DONT_CHANGE)
            {
                builder.append(String.format("%s: %s", getString(R.string.cfg_085), database.getStateLabel(item.getSyncState()))).append("\n");
            }
            if(item.getAirplaneState() != SettingState.DONT_CHANGE)
            {
                builder.append(String.format("%s: %s", getString(R.string.cfg_086), database.getStateLabel(item.getAirplaneState()))).append("\n");
            }

            ((TextView)layout.findViewById(R.id.lblDetail)).setText(builder.toString());

            // Config Delete
            final View.OnClickListener dltListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The item is removed from the store at once and the list is rebuilt so its
                    // row disappears; the removal reaches storage only when Accept calls save.
                    database.deleteItem(item);
                    reloadItems();
                }
            };
            layout.findViewById(R.id.imgDelete).setOnClickListener(dltListener);

            // Enable / Disable
            final View.OnClickListener iconClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Flips the flag on the item object this row was built from; the reload then
                    // redraws the row with the new icon tint.
                    item.setEnabled(!item.isEnabled());
                    reloadItems();
                }
            };
            layout.findViewById(R.id.imgIcon).setOnClickListener(iconClickListener);
        }

        return layout;
    }

    /**
     * Reloads the items from the database.
     */
    private void reloadItems()
    {
        // Clear current items
        itemList.removeAllViews();

        // Load database items
        final List<ScheduleItem> items = database.getItems();
        // Rows are added in the order getItems returns them.
        for (ScheduleItem item : items)
        {
            final LinearLayout itemView = createItemView(item);
            if (itemView != null)
            {
                itemList.addView(itemView);
            }
        }
    }

    /* Overridden Logic ***********************************************************************/

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // A cancelled editor returns without RESULT_OK, so the store and the list are left
        // untouched.
        if(resultCode == RESULT_OK)
        {
            // Obtain result object
            final ScheduleItem item = (ScheduleItem) data.getSerializableExtra("ITEM");

            // Add only on success
            if (requestCode == addRequestCode)
            {
                // A new item from the add flow is inserted into the store; an edited item replaces
                // its stored entry below.
                database.addItem(item);
            }
            else if(requestCode == editRequestCode)
            {
                database.updateItem(item);
            }

            // Reload Items
            reloadItems();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Any failure during setup is logged rather than propagated, which can leave the screen
        // only partly wired.
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.shedule_gui);

            // Obtain controls
            itemList = findViewById(R.id.lstItems);

            // Instance Database
            database = new ScheduleItemStore(this);

            // Populate current items
            reloadItems();

            // Config Add
            final View.OnClickListener addClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    final Intent itemIntent = new Intent(ScheduleActivity.this, ScheduleViewItemActivity.class);
                    // No extra is passed, so the editor opens empty in add mode and creates the
                    // item itself.
                    startActivityForResult(itemIntent, addRequestCode);
                }
            };
            // The add icon and its label share one listener, so tapping either one opens the
            // editor.
            findViewById(R.id.imgAddNew).setOnClickListener(addClickListener);
            findViewById(R.id.lblAddNew).setOnClickListener(addClickListener);

            // Config Accept cancel
            findViewById(R.id.btAccept).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // This is the only place the activity calls save, so adds, edits, deletions
                    // and toggles are persisted only from here.
                    database.save();
                    finish();
                }
            });
            findViewById(R.id.btCancel).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Finishes without calling save.
                    finish();
                }
            });
        }
        catch (Exception ex)
        {
            LogUtils.logError(this, "", "Error loading schedule items: " + ex.getMessage(), ex, false, true, false);
        }
    }
}
