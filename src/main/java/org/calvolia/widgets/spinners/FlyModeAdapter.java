/*
 * Shows ApmModes entries as a list view or spinner, one text row each, copied from the
 * constructor's list into its own modes list. Rows are inflated from show_mode_text, and each row
 * keeps its TextView as its tag so recycled rows reuse it. getPosition maps a mode name back to
 * its index.
 */
package org.calvolia.widgets.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MAVLink.Messages.ApmModes;

import java.util.ArrayList;
import java.util.List;

import org.calvolia.R;

public class FlyModeAdapter extends BaseAdapter {
    public ArrayList<ApmModes> modes = new ArrayList<ApmModes>();
    private TextView modeNameView, modeNameViewCache;
    private LayoutInflater inflater;


    public FlyModeAdapter(Context context, List<ApmModes> objects) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copies the elements into this adapter's own list, so later adds or removes on the
        // caller's list are not seen here.
        modes.addAll(objects);
    }

    @Override
    public int getCount() {
        return modes.size();
    }

    @Override
    public Object getItem(int position) {
        return modes.get(position);
    }

    public Object getItemName(int position) {
        return modes.get(position).getName();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Matches names ignoring case and returns the first match; with modes named Stabilize then
     * Auto, "auto" gives 1, and an unknown name gives -1.
     */
    public int getPosition(String modeName) {
        int position = -1;
        for (int i = 0, size = modes.size(); i < size; i++) {
            if (modes.get(i).getName().equalsIgnoreCase(modeName)) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.show_mode_text, null);
            modeNameView = (TextView) convertView.findViewById(R.id.modeTextView);
            modeNameViewCache = modeNameView;
            convertView.setTag(modeNameViewCache);
        } else {
            // A recycled row already carries its TextView as tag, so no findViewById lookup is
            // needed.
            modeNameView = (TextView) convertView.getTag();
        }
        modeNameView.setText(modes.get(position).getName());
        return convertView;
    }
}
