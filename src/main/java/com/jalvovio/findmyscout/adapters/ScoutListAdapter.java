/*
 * Builds the home screen rows, one per Scout, showing photo, name, a live tracking button, and the
 * address and battery of the scout's newest history entry. History is not held here. It is read at
 * bind time from the hosting BaseTabBarActivity's scoutHistoryMap by scout id, so the parent's
 * context must be that activity. Tapping the live tracking button packs the scout into a Bundle
 * and asks the HomeFragmentInteractionListener to open the live tracking screen.
 */
package com.jalvovio.findmyscout.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;
import com.jalvovio.findmyscout.data_models.Scout;
import com.jalvovio.findmyscout.data_models.ScoutHistory;
import com.jalvovio.findmyscout.interfaces.HomeFragmentInteractionListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ScoutListAdapter extends BaseAdapter {

    private String TAG = "ScoutListAdapter";
    private ArrayList<Scout> scoutList;
    private HomeFragmentInteractionListener interactionListener;
    private Context context;

    public ScoutListAdapter(ArrayList<Scout> scoutList, HomeFragmentInteractionListener interactionListener, Context context) {
        this.scoutList = scoutList;
        this.interactionListener = interactionListener;
        this.context = context;
    }

    @Override
    public int getCount() {
        return scoutList.size();
    }

    @Override
    public Object getItem(int position) {
        return scoutList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // This local shadows the context field, so the drawables, colors and the activity cast
        // below all use the parent's context.
        Context context = parent.getContext();

        // Retrieve corresponding scout
        final Scout scout = scoutList.get(position);

        // Inflate cell view
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scout_list_cell, parent, false);
        }

        // Configure all possible views
        TextView scoutName = (TextView) convertView.findViewById(R.id.scout_name);
        ImageView batteryIcon = (ImageView)convertView.findViewById(R.id.scout_battery_icon);
        TextView scoutStatus = (TextView) convertView.findViewById(R.id.scout_status);
        CircleImageView scoutImage = (CircleImageView) convertView.findViewById(R.id.scout_image);
        RelativeLayout liveTracking = (RelativeLayout) convertView.findViewById(R.id.scout_list_live_tracking_button);

        // Set scout contact image if image exists, else the layout's default image
        if (scout.getPhotoUri() != null) {
            scoutImage.setImageURI(scout.getPhotoUri());
        } else {
            scoutImage.setImageResource(R.mipmap.ic_launcher);
        }
        scoutName.setText(scout.getName());

        // Hide live tracking for devices with firmware below 5.31
        if(scout.getVersion() < 5.31) {
            liveTracking.setVisibility(View.GONE);

        } else {
            liveTracking.setVisibility(View.VISIBLE);
        }

        // Open the LiveTrackingFragment
        liveTracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "cell track clicked");
                Bundle bundleArgs = new Bundle();
                // The scout is stored as a Parcelable under the key "scout", so Scout must
                // implement Parcelable.
                bundleArgs.putParcelable("scout", scout);

                interactionListener.loadLiveTrackingFragment(bundleArgs);
            }
        });

        // Show address and battery level of the newest history entry, if any
        ArrayList<ScoutHistory> deviceHistory = ((BaseTabBarActivity)context).scoutHistoryMap.get(scout.getId());
        // Entry 0 is taken as the newest. A missing or empty list clears the status text and
        // battery icon, as in a new row.
        if (deviceHistory != null && deviceHistory.size() > 0) {
            ScoutHistory newest = deviceHistory.get(0);
            scoutStatus.setText(newest.getAddress());

            int batteryLevel = newest.getBattery();
            Drawable batteryDrawable;
            // Set proper battery icon
            if (batteryLevel >= 80) {
                batteryDrawable = ContextCompat.getDrawable(context, R.drawable.battery_80);
            } else if (batteryLevel >= 60) {
                batteryDrawable = ContextCompat.getDrawable(context, R.drawable.battery_60);
            } else if (batteryLevel >= 40) {
                batteryDrawable = ContextCompat.getDrawable(context, R.drawable.battery_40);
            } else if (batteryLevel >= 20) {
                batteryDrawable = ContextCompat.getDrawable(context, R.drawable.battery_20);
            } else {
                batteryDrawable = ContextCompat.getDrawable(context, R.drawable.battery_0);
            }
            // Set battery icon color
            if (batteryLevel >= 40) {
                batteryDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.green), PorterDuff.Mode.SRC_IN));
            } else {
                batteryDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.SRC_IN));
            }
            batteryIcon.setImageDrawable(batteryDrawable);
        } else {
            scoutStatus.setText(null);
            batteryIcon.setImageDrawable(null);
        }
        return convertView;
    }
}
