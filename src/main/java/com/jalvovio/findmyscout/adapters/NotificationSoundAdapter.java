/*
 * Shows one checkbox row per notification sound label and ticks the row that matches the scout's
 * current sound. Rows come from Constants.soundLabels, and the entry at the same index in
 * Constants.soundNames is the sound that row stands for, so both lists must line up by index.
 * Whether a row is ticked also depends on the shared "repeated" preference, read through the
 * Context given at construction.
 */
package com.jalvovio.findmyscout.adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.data_models.Scout;
import com.jalvovio.findmyscout.shared.Constants;

public class NotificationSoundAdapter extends BaseAdapter {

    private String TAG = "Sound Fragment";

    private Context context;
    private Scout scout;

    public NotificationSoundAdapter(Scout scout, Context context) {
        this.scout = scout;
        this.context = context;
    }

    @Override
    public int getCount() {
        return Constants.soundLabels.size();
    }

    @Override
    public Object getItem(int position) {
        return Constants.soundLabels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "configuring position: " + position);

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_sound_cell, parent, false);
        }

        TextView soundName = (TextView) convertView.findViewById(R.id.notification_sound_name);
        AppCompatCheckBox soundCheckbox = (AppCompatCheckBox) convertView.findViewById(R.id.notification_sound_checkbox);

        String labelString = Constants.soundLabels.get(position);
        soundName.setText(labelString);

        // This is read on every row bind with false as the default, so a missing preference counts
        // as not repeating.
        boolean isRepeatingValue = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("repeated", false);

        String scoutSoundString = scout.getSound();
        // Several labels may share one sound name, and the word "Repeated" in the label then
        // decides which one is ticked. For example, with the preference true, only the row for the
        // scout's sound whose label contains "Repeated" is checked.
        if (Constants.soundNames.get(position).equals(scoutSoundString)) {
            Log.d(TAG, "SOUND NAMES MATCH");
            Log.d(TAG, "BOOLEAN VALUE: " + isRepeatingValue);

            if (isRepeatingValue && labelString.contains("Repeated")) {
                Log.d(TAG, "IS REPEATING");
                soundCheckbox.setChecked(true);
            } else if (!isRepeatingValue && !labelString.contains("Repeated")) {
                Log.d(TAG, "IS NOT REPEATING");
                soundCheckbox.setChecked(true);
            } else {
                Log.d(TAG, "NEITHER BLOCK");
                soundCheckbox.setChecked(false);
            }
        } else {
            Log.d(TAG, "SOUND NAMES DO NOT MATCH");
            soundCheckbox.setChecked(false);
        }

        return convertView;
    }
}
