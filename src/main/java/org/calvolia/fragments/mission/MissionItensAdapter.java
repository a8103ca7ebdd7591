/*
 * Adapts a fixed array of mission item types for a list or spinner widget, showing each entry's
 * name in one text view per row. Rows are recycled: the first inflation stores the row's TextView
 * in the view tag, so later calls reuse it without looking it up again.
 */
package org.calvolia.fragments.mission;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.calvolia.R;

public class MissionItensAdapter extends BaseAdapter {

	private TextView modeNameView;
	private TextView modeNameViewCache;
	private LayoutInflater inflater;
	
	/**
	 * Public and read directly by length and index, so it must be non-null; adapter positions are
	 * array indices.
	 */
	public MissionItemTypes[] itemTypesList;
	
	public MissionItensAdapter(Context context, MissionItemTypes[] itemTypesList){
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itemTypesList = itemTypesList;
	}
	
	@Override
	public int getCount() {
		return itemTypesList.length;
	}

	@Override
	public Object getItem(int position) {
		return itemTypesList[position];
	}
	
	public Object getItemName(int position) {
		return itemTypesList[position].getName();
	}

	@Override
	public long getItemId(int position) {
		// The id is just the index.
		return position;
	}
	
	// Matches by name, ignoring case; falls back to the first entry when not found
	public int getPosition(MissionItemTypes missionItemType){
		int position = 0;
		
		int listSize = itemTypesList.length;
		for(int i=0;i<listSize;i++){
			if(itemTypesList[i].getName().equalsIgnoreCase(missionItemType.getName()))
				return i;
		}
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Inflated without a parent, so the parent's layout params are not applied here.
			convertView = inflater.inflate(R.layout.show_mode_text, null);
			
			modeNameView = (TextView)convertView.findViewById(R.id.modeTextView);
			modeNameViewCache = modeNameView;
			convertView.setTag(modeNameViewCache);
		}else{
			// Assumes every recycled row came from this adapter, with its TextView as the tag.
			modeNameView = (TextView)convertView.getTag();
		}
			
		modeNameView.setText(itemTypesList[position].getName());
		
		return convertView;
	}

}
