/*
 * Adapts a list of Bluetooth device names for a ListView, one text row for each name. The caller's
 * list is held as given, not copied, so later changes to it appear once the adapter is notified.
 */
package org.calvolia.activitys;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.calvolia.R;

/** The names of the Bluetooth devices to choose from, one a row. */
public class BluetoothListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<String> names;

	public BluetoothListAdapter(Context context, List<String> names) {
		inflater = LayoutInflater.from(context);
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only its text is replaced. The root of the
		// bluetooth_row layout must be a TextView, or the cast fails.
		TextView row = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.bluetooth_row, parent, false));
		row.setText(names.get(position));
		return row;
	}
}
