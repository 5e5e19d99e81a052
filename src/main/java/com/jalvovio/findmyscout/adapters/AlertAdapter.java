/*
 * Fills each row of an alert list from the Alert at the same index of the backing list. getView
 * reuses or inflates the alert_list_cell layout and maps the alert's type string to a display
 * category, which picks the icon and title. It then writes the message and a locally formatted
 * creation time. setAlertList swaps the backing list, and the rows show the new list only after
 * the owning list is told the data changed.
 */
package com.jalvovio.findmyscout.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.data_models.Alert;
import com.jalvovio.findmyscout.shared.GeneralHelper;

import java.util.ArrayList;

public class AlertAdapter extends BaseAdapter {

    private String TAG = "AlertAdapter";
    private ArrayList<Alert> alertList;

    public AlertAdapter(ArrayList<Alert> alertList) {
        this.alertList = alertList;
    }

    @Override
    public int getCount() {
        return alertList.size();
    }

    @Override
    public Object getItem(int position) {
        return alertList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the index itself, so ids are not stable when the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView");
        Context context = parent.getContext();
        // A recycled row arrives as convertView and its fields are overwritten below, so inflation
        // only happens for rows that have no view to reuse yet.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.alert_list_cell, parent, false);
        }

        // Local codes used only to turn the type string into one case of the second switch.
        final int batteryAlert = 0;
        final int movementAlert = 1;
        final int exitedAlert = 2;
        final int enteredAlert = 3;
        final int messageAlert = 4;

        Alert alert = alertList.get(position);

        // Configure all possible views
        ImageView imageView = (ImageView) convertView.findViewById(R.id.alert_image);
        TextView alertTitle = (TextView) convertView.findViewById(R.id.alert_title);
        TextView alertDescription = (TextView) convertView.findViewById(R.id.alert_description);
        TextView alertTimestamp = (TextView) convertView.findViewById(R.id.alert_timestamp);

        // A type string not listed below leaves this at -1, so the next switch clears the icon and
        // title for this row.
        int displayType = -1;
        switch(alert.getType()) {
            case "movement":
                displayType = movementAlert;
                break;
            case "entered":
                displayType = enteredAlert;
                break;
            case "exited":
                displayType = exitedAlert;
                break;
            case "message":
                displayType = messageAlert;
                break;
            case "battery":
                displayType = batteryAlert;
        }

        switch (displayType) {
            case enteredAlert:
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.enter_icon));
                alertTitle.setText(R.string.entered);
                break;

            case exitedAlert:
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.exit_icon));
                alertTitle.setText(R.string.exited);
                break;

            case movementAlert:
                Log.d(TAG, "DISPLAY TYPE MOVEMENT");
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.alerts_icon));
                alertTitle.setText(R.string.alerts_movement_button);
                break;

            case batteryAlert:
                Log.d(TAG, "DISPLAY TYPE BATTERY");
                // The icon is picked by the first matching word, checked in this order: a message
                // containing both "critical" and "low" gets battery_0, and one containing none of
                // the three words gets battery_80.
                if (alert.getMessage().contains("critical")) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.battery_0));
                } else if (alert.getMessage().contains("low")) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.battery_20));
                } else if (alert.getMessage().contains("half")) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.battery_40));
                } else {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.battery_80));
                }
                alertTitle.setText(context.getString(R.string.alerts_battery_button));
                break;

            case messageAlert:
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.message));
                alertTitle.setText(R.string.message);
                break;

            default:
                imageView.setImageDrawable(null);
                alertTitle.setText(null);
        }

        alertDescription.setText(alert.getMessage());

        // The creation time is passed through GeneralHelper.utcToLocalDate with a
        // month/day/two-digit-year, 12-hour pattern.
        alertTimestamp.setText(GeneralHelper.utcToLocalDate(alert.getCreatedDate(), "M/d/yy h:mm aa"));

        return convertView;
    }

    /**
     * Replaces only the reference and does not call notifyDataSetChanged, so the caller must do
     * that for the list to redraw.
     */
    public void setAlertList(ArrayList<Alert> alertList) { this.alertList = alertList; }
}
