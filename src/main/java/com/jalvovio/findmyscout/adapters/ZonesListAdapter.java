/*
 * One row per zone in the zones tab list, showing the zone's name and the address looked up for
 * it. The list is the activity's shared zonesList, so a notifyDataSetChanged after it changes is
 * enough to redraw.
 */
package com.jalvovio.findmyscout.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.data_models.Zone;

import java.util.ArrayList;

public class ZonesListAdapter extends BaseAdapter {

    private ArrayList<Zone> zones;

    public ZonesListAdapter(ArrayList<Zone> zones) {
        this.zones = zones;
    }

    @Override
    public int getCount() {
        return zones.size();
    }

    @Override
    public Object getItem(int position) {
        return zones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.zones_list_cell, parent, false);
        }

        Zone zone = zones.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.zones_list_cell_name);
        TextView address = (TextView) convertView.findViewById(R.id.zones_list_cell_address);
        name.setText(zone.getName());
        // A zone whose address lookup has not finished yet shows no address.
        address.setText(zone.getAddress());

        return convertView;
    }
}
