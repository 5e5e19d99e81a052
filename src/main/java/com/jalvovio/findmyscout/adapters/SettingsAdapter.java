/*
 * Renders a fixed-layout settings list from a list of label strings. Positions 0 and 4 are section
 * headers, position 8 is the version cell, and every other position is a plain settings row
 * showing its label.
 */
package com.jalvovio.findmyscout.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvovio.findmyscout.R;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {

    private ArrayList<String> labels;

    public SettingsAdapter(ArrayList<String> labels) {
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // One view type per layout, so the list hands a recycled view only to a position of its type
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 || position == 4 ? 0 : position == 8 ? 1 : 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is chosen from the position only when no recycled view is given. The view is
        // then filled using the same position test, looking up the header, version or cell text
        // view.
        if (convertView == null) {
            if (position == 0 || position == 4) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_list_header, parent, false);
            } else if (position == 8) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_version_cell, parent, false);
            }else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_list_cell, parent, false);
            }
        }

        if (position == 0 || position == 4) { //Header
            TextView label = (TextView) convertView.findViewById(R.id.settings_header_name);
            label.setText(labels.get(position));
        } else if (position == 8) {
            TextView version = (TextView) convertView.findViewById(R.id.version);
            // The version cell shows this fixed text instead of labels.get(8), so the label stored
            // at that index is never displayed.
            version.setText("1.0.31");
        } else {
            TextView label = (TextView) convertView.findViewById(R.id.settings_cell_name);
            label.setText(labels.get(position));
        }

        return convertView;
    }
}
