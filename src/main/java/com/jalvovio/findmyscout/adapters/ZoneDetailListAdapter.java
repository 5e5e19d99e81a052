/*
 * Drives the zone detail screen: a zone name editor, one switch per scout that attaches the zone
 * to that scout, and a delete row. getCount fixes the row layout, and getView builds each row once
 * and caches it by position. Each scout switch's listener updates the local scout-to-zone map and
 * the backend. A per-position loading flag lets getView set a switch to match stored data without
 * that change being treated as a user action, and setLoadingFalse resets all the flags.
 */
package com.jalvovio.findmyscout.adapters;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;
import com.jalvovio.findmyscout.data_models.Scout;
import com.jalvovio.findmyscout.data_models.Zone;
import com.jalvovio.findmyscout.interfaces.ZoneDetailInteractionListener;
import com.jalvovio.findmyscout.shared.BackendHelper;
import com.jalvovio.findmyscout.shared.GeneralHelper;
import com.jalvovio.findmyscout.viewholders.ZoneDetailViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class ZoneDetailListAdapter extends BaseAdapter {
    /**
     * This field is public and not set by the constructor, so the owner must assign it before any
     * switch is toggled, because the listener calls it.
     */
    public ZoneDetailInteractionListener interactionListener;
    private Zone zone;
    private ArrayList<Scout> scoutList;
    /**
     * Built rows and their holders are keyed by list position. getView ignores convertView and
     * returns the same view for a position every time.
     */
    private HashMap<Integer, View> viewMap = new HashMap<>();
    private HashMap<Integer, ZoneDetailViewHolder> viewHolderMap = new HashMap<>();
    /**
     * True at a position means the next switch change there came from getView rather than from the
     * user and must be ignored once.
     */
    private HashMap<Integer, Boolean> loadingMap = new HashMap<>();
    private Context context;
    private String TAG = "ZoneDetailListAdapter";
    private int deleteHeaderPosition;
    private int deleteCellPosition;

    public ZoneDetailListAdapter(Context context, Zone zone, ArrayList<Scout> scoutList) {
        this.zone = zone;
        this.scoutList = scoutList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Row order for n scouts is: 0 header, 1 name editor, 2 header, 3 to n+2 scouts, n+3
        // delete header, n+4 delete row. With 2 scouts the count is 7, the scouts sit at 3 and 4,
        // the delete header at 5 and the delete row at 6. getView relies on these positions, which
        // are only refreshed here.
        deleteHeaderPosition = scoutList.size() + 3;
        deleteCellPosition = scoutList.size() + 4;

        return scoutList.size() + 5;
    }

    @Override
    public Object getItem(int position) {
        // The item is the position itself, because rows are told apart by index rather than by a
        // data object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        View cellView;
        ZoneDetailViewHolder holder;

        if (!viewHolderMap.keySet().contains(position)) { //OBJECT DOES NOT EXIST YET
            holder = new ZoneDetailViewHolder();

            // Positions are tested in this order, so any position not matched earlier is treated
            // as a scout row at index position - 3.
            if (position == 0 || position == 2 || position == deleteHeaderPosition) { //IS A HEADER
                cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.zone_detail_header_cell, parent, false);
                holder.label = (TextView) cellView.findViewById(R.id.zone_detail_header_name);
                cellView.setTag("");
            } else if (position == 1) { //IS ZONE EDIT NAME
                cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.zone_detail_name_cell, parent, false);
                holder.editText = (EditText) cellView.findViewById(R.id.zone_detail_name);
                cellView.setTag("");
            } else if (position == deleteCellPosition){
                cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.zone_detail_delete_cell, parent, false);
                holder.label = (TextView) cellView.findViewById(R.id.zone_detail_delete_cell_label);
                cellView.setTag("delete_cell");
            } else { //IS SCOUT ZONE CELL
                Scout selectedScout = scoutList.get(position - 3);
                cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scout_zone_cell, parent, false);
                holder.label =  (TextView) cellView.findViewById(R.id.scout_zone_name);
                holder.mSwitch = (SwitchCompat) cellView.findViewById(R.id.scout_zone_switch);
                cellView.setTag("");

                // The listener is attached only once, when the row is first built, and keeps this
                // scout and position for the row's lifetime.
                configureScoutSwitch(context, holder.mSwitch, selectedScout, position);
            }
            viewHolderMap.put(position, holder);
            viewMap.put(position, cellView);
        } else { //OBJECT DOES EXIST
            holder = viewHolderMap.get(position);
            cellView = viewMap.get(position);
        }

        if (position == 0) { //IS HEADER
            if (holder.label != null) {
                holder.label.setText(context.getString(R.string.zone_name_header));
            }
        } else if (position == 1) { //IS ZONE EDIT NAME
            if (holder.editText !=null) {
                holder.editText.setText(zone.getName());
            }
        } else if (position == 2) { //IS HEADER
            if (holder.label != null) {
                holder.label.setText(context.getString(R.string.select_scouts_for_this_zone_header));
            }
        }  else if (position == deleteHeaderPosition) { //IS HEADER
            if (holder.label != null) {
                holder.label.setText(context.getString(R.string.delete_zone_header));
            }
        }  else if (position == deleteCellPosition){
            if (holder.label != null) {
                holder.label.setText(context.getString(R.string.delete));
            }
        } else { //IS ZONE SCOUT CELL
            Log.d(TAG, "POSITION = " + position);
            Scout selectedScout = scoutList.get(position - 3);

            if (holder.label != null) {
                holder.label.setText(selectedScout.getName());
            }

            if (holder.mSwitch != null) {
                // The switch mirrors whether this zone's id is in the scout's zone list in the
                // activity's map. If the scout has no list, the switch is left untouched.
                ArrayList<Integer> zoneIdList = ((BaseTabBarActivity) context).scoutIdToZoneIdMap.get(selectedScout.getId());
                if (zoneIdList != null) {
                    if (zoneIdList.contains(zone.getId())) {
                        Log.d(TAG, "SETTING ZONE POSITION TRUE");
                        // The flag is set before setChecked(true) on an unchecked switch, so that
                        // the change event from that call is swallowed by the listener instead of
                        // reaching the backend. It stays set until an event consumes it or
                        // setLoadingFalse clears it.
                        loadingMap.put(position, !holder.mSwitch.isChecked());
                        holder.mSwitch.setChecked(true);
                    } else {
                        holder.mSwitch.setChecked(false);
                    }
                }
            }
        }

        return cellView;
    }

    private void configureScoutSwitch(final Context context, final SwitchCompat mSwitch, final Scout selectedScout, final int position) {
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "ZONE SWITCH CHANGED");

                // A set flag is consumed here: it is reset to false and this event does nothing
                // else.
                if (loadingMap.get(position) != null && loadingMap.get(position)) {
                    Log.d(TAG, "ZONE LOADING MAP IS TRUE");
                    loadingMap.put(position, false);
                } else {
                    Log.d(TAG, "ZONE LOADING MAP IS FALSE");

                    // A scout already assigned to 14 or more zones cannot be added to another
                    if (((BaseTabBarActivity)context).scoutIdToZoneIdMap != null &&
                            ((BaseTabBarActivity)context).scoutIdToZoneIdMap.get(selectedScout.getId()) != null &&
                            ((BaseTabBarActivity)context).scoutIdToZoneIdMap.get(selectedScout.getId()).size() >= 14 && isChecked) {
                        Log.d(TAG, "SHOW ALERT!!");

                        interactionListener.showZoneAddAlert();
                        mSwitch.setChecked(false);

                    } else {
                        // The loader is shown first. The zone is then added to or removed from the
                        // local map, and only after that is the backend helper asked to change the
                        // association.
                        interactionListener.showLoader();

                        if (isChecked) { //Assign geo-fence to scout
                            GeneralHelper.addZoneIdToDeviceMap(context, selectedScout.getId(), zone.getId());
                            BackendHelper.associateZoneWithDevice(context, selectedScout, zone);
                        } else { //Remove geo-fence from scout
                            GeneralHelper.removeZoneIdFromDeviceMap(context, selectedScout.getId(), zone.getId());
                            BackendHelper.removeZoneAssociationFromDevice(context, selectedScout, zone);
                        }
                    }
                }
            }
        });
    }

    public void setLoadingFalse() {
        Log.d(TAG, "CLEARING LOADING LIST");
        // Clearing drops every position's flag, so the next switch change at any position is
        // handled as a user action.
        loadingMap.clear();
    }
}
