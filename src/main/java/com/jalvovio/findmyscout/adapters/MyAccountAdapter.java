/*
 * The account page's list, in the settings list's style: a header at position 0 and, under it,
 * the signed-in user name.
 */
package com.jalvovio.findmyscout.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvovio.findmyscout.R;

public class MyAccountAdapter extends BaseAdapter {

    private String username;

    /**
     * The name is fixed here; the class has no setter, so a different name needs a new adapter.
     */
    public MyAccountAdapter(String username) {
        this.username = username;
    }

    @Override
    public int getCount() {
        // There are always two rows. A null name still gives the second row, whose label then
        // shows empty text.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // Every position returns the user name, including the header at position 0.
        return username;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            if (position == 0) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_list_header, parent, false);
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_list_cell, parent, false);
            }
        }

        // The text is set on every call, whether the view is new or recycled, so a reused view
        // never keeps its old label.
        if (position == 0) { //Header
            TextView label = (TextView) convertView.findViewById(R.id.settings_header_name);
            label.setText("USERNAME");
        } else {
            TextView label = (TextView) convertView.findViewById(R.id.settings_cell_name);
            label.setText(username);
        }

        return convertView;
    }
}
