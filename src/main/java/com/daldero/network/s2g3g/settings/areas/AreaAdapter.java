/*
 * Shows each stored area as a list row with its name and a summary of its enter and exit settings,
 * and lets the user delete it. getView fills a recycled or newly inflated row through a
 * ViewHolder. describeArea builds the summary text with stateText, and each row's delete icon gets
 * a DeleteClickListener bound to that row's item. A delete first removes the item through a fresh
 * AreaStore and saves it to preferences. Only after that does it drop the item from the adapter's
 * list, so the row disappears only when the stored copy was found and saved.
 */
package com.daldero.network.s2g3g.settings.areas;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldero.common.LogUtils;
import com.daldero.common.net.NetworkSettings;
import com.daldero.network.s2g3g.settings.R;

import java.util.List;

public class AreaAdapter extends ArrayAdapter<AreaItem> {

	/**
	 * The same list handed to the superclass; removing from it and then calling
	 * notifyDataSetChanged is how a deleted row goes away.
	 */
	private List<AreaItem> areas = null;

	public AreaAdapter(Activity context, List<AreaItem> items) {
		super(context, R.layout.areas_item, items);
		areas = items;
	}

    /**
     * holds references to child views
     */
    class ViewHolder{
        protected TextView titleView;
        protected TextView netTypeView;
        protected ImageView deleteButton;
    }
    
    /**
     * Bound to one item per row; getView replaces the listener on every bind, so a recycled row
     * deletes the item it currently shows.
     */
    class DeleteClickListener implements View.OnClickListener {
    	
    	private AreaItem area;
    	
    	public DeleteClickListener(AreaItem area) {
    		this.area = area;
    	}
    	
		@Override
		public void onClick(View view) {
			try {
				// A new store reloads from preferences and removeItem matches by name, so this
				// item need not be the same instance that store holds.
				AreaStore store = new AreaStore(getContext());
				if (store.removeItem(area)) {
					store.save();
					areas.remove(area);
					notifyDataSetChanged();
				}
			} catch(Exception Ex) {
				LogUtils.logError(getContext(), "", Ex.getMessage(), Ex, true, false, false);
			}
		}    	
    }

    /**
     * Maps a stored toggle value to its label: 0 gives On, 1 gives -, 2 gives Off, and any other
     * value, such as the default -1, gives an empty string.
     */
    private String stateText(int value) {
    	String text = "";
    	
    	switch(value) {
    	case 0:
    		text = "On";
    		break;
    	case 1:
    		text = "-";
    		break;
    	case 2:
    		text = "Off";
    		break;
    	}
    	
    	return text;
    }
    
    /**
     * Builds six lines, one per setting, each as label: enter / exit; for example enterData 0 and
     * exitData 2 give a data line ending in On / Off, while the first line names the network modes
     * through NetworkSettings.getModeName.
     */
    private String describeArea(AreaItem area) {
    	Context context = getContext();
    	StringBuilder result = new StringBuilder();
    	
    	result.append(
    			String.format("%s: %s / %s", 
    					context.getString(R.string.cfg_081),
    					NetworkSettings.getModeName(area.getNtEnter()),
    					NetworkSettings.getModeName(area.getNtExit()))).append("\n");
    	
    	result.append(
    			String.format("%s: %s / %s", 
    					context.getString(R.string.cfg_082),
    					stateText(area.getEnterData()),
    					stateText(area.getExitData()))).append("\n");    	
    	
    	result.append(
    			String.format("%s: %s / %s", 
    					context.getString(R.string.cfg_083),
    					stateText(area.getEnterWifi()),
    					stateText(area.getExitWifi()))).append("\n");
    	
    	result.append(
    			String.format("%s: %s / %s", 
    					context.getString(R.string.cfg_084),
    					stateText(area.getEnterBluetooth()),
    					stateText(area.getExitBluetooth()))).append("\n");
    	
    	result.append(
    			String.format("%s: %s / %s", 
    					context.getString(R.string.cfg_085),
    					stateText(area.getEnterSync()),
    					stateText(area.getExitSync()))).append("\n");
    	
    	result.append(
    			String.format("%s: %s / %s", 
    					context.getString(R.string.cfg_086),
    					stateText(area.getEnterAirplane()),
    					stateText(area.getExitAirplane()))).append("\n");    	
    	
    	return result.toString();
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = getContext();
		AreaItem item = getItem(position);
   
        View rowView;
        ViewHolder holder;
        
        // The holder is stored as the row's tag so that a recycled row skips the findViewById
        // lookups.
        if(convertView == null) {
            // If the view is NULL, i.e not reusable,
            // we need to create the row from scratch
            LayoutInflater inflater = (((Activity) context).getLayoutInflater());
            rowView = inflater.inflate(R.layout.areas_item, null);                    

        	holder = new ViewHolder();
                
        	holder.titleView = rowView.findViewById(R.id.lblTitle);
        	holder.netTypeView = rowView.findViewById(R.id.lblNt);
        	holder.deleteButton = rowView.findViewById(R.id.imgDelete);
        	rowView.setTag(holder);            
        }
        else {
            // The view is reusable, so we wil grab the view holder pattern 
            // and use it to get the handles for the parts we want to change
            rowView = convertView;  
            holder = (ViewHolder) rowView.getTag();           
        }
        
        // fill in the information
        holder.titleView.setText(item.getName());
        holder.netTypeView.setText(describeArea(item));
        holder.deleteButton.setOnClickListener(new DeleteClickListener(item));
        
        return  rowView;
    }	
}
