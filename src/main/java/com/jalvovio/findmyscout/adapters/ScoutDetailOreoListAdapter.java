/*
 * Builds the rows of one scout's detail list from a Scout and a list of Zone objects, and writes
 * the user's edits straight back into that Scout. getView creates each row once per position and
 * caches its view and holder in maps keyed by position. While creating a row it hooks listeners
 * that change the scout, call BackendHelper or notify interactionListener. It then fills the row
 * from the scout's current values. Before a programmatic change that would fire a listener, the
 * row sets a per-position flag in loadingMap, so the listener's next call clears the flag instead
 * of acting. Zone rows read and change the scout-to-zone id map held by the hosting
 * BaseTabBarActivity.
 */
package com.jalvovio.findmyscout.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;
import com.jalvovio.findmyscout.data_models.Scout;
import com.jalvovio.findmyscout.data_models.Zone;
import com.jalvovio.findmyscout.interfaces.ScoutDetailFragmentInteractionListener;
import com.jalvovio.findmyscout.shared.BackendHelper;
import com.jalvovio.findmyscout.shared.GeneralHelper;
import com.jalvovio.findmyscout.viewholders.AvatarViewHolder;
import com.jalvovio.findmyscout.viewholders.ColorBoxViewHolder;
import com.jalvovio.findmyscout.viewholders.FindMyScoutViewHolder;
import com.jalvovio.findmyscout.viewholders.TextEndImageViewHolder;
import com.jalvovio.findmyscout.viewholders.TextSliderViewHolder;
import com.jalvovio.findmyscout.viewholders.TextSwitchViewHolder;
import com.jalvovio.findmyscout.viewholders.TextViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row layout for n zones: 0 header, 1 avatar, 2 header, 3 update rate, 4 battery switch, 5
 * vibration switch, 6 notification sound, 7 header, 8 marker hours, 9 color, 10 zone header, 11 to
 * 10+n zones, 11+n delete header, 12+n delete cell. With n = 3 there are 16 rows: zones at 11, 12
 * and 13, delete header at 14 and delete cell at 15.
 */
public class ScoutDetailOreoListAdapter extends BaseAdapter {

    private String TAG = "ScoutDetailOreoListAdapter";
    /**
     * The scout shown and edited by every row; the listeners below change it in place, so callers
     * holding the same object see the edits.
     */
    private Scout scout;
    /**
     * Zones listed from row 11 onward; the same index offset of 11 is used both when creating and
     * when filling a zone row.
     */
    private ArrayList<Zone> zoneList;
    /**
     * Row views cached by list position; getView returns these and ignores the convertView the
     * list passes in, so every position keeps its own view until clearMaps runs.
     */
    private HashMap<Integer, View> viewMap = new HashMap<>();
    /**
     * Holders for the cached views, with the same keys as viewMap; both maps are always filled and
     * cleared together.
     */
    private HashMap<Integer, FindMyScoutViewHolder> viewHolderMap = new HashMap<>();
    /**
     * Per-position flag meaning the next listener call was caused by the adapter setting a value,
     * not by the user. It is set before programmatic setChecked or setProgress calls and reset to
     * false by the listener. clearMaps does not empty it.
     */
    private HashMap<Integer, Boolean> loadingMap = new HashMap<>();
    /**
     * Receives camera, dirty-check, loader and zone-limit-alert callbacks; it must be assigned
     * before any row's listener fires, because the listeners call it without a null check.
     */
    public ScoutDetailFragmentInteractionListener interactionListener;

    // Cell positions
    private int deleteHeaderPosition;
    /**
     * Both delete positions depend on the zone count and are only written in getCount, so getView
     * relies on the list having called getCount first; until then both are 0.
     */
    private int deleteCellPosition;

    /**
     * Keeps references to the scout and the zone list as passed; later changes to the list change
     * the row count on the next getCount.
     */
    public ScoutDetailOreoListAdapter(Scout scout, ArrayList<Zone> zoneList) {
        this.scout = scout;
        this.zoneList = zoneList;
    }

    /**
     * Eleven fixed rows, the zones, then the delete header and delete cell; recomputes both delete
     * positions as a side effect. An empty zone list gives 13 rows, with the delete header at 11
     * and the delete cell at 12.
     */
    @Override
    public int getCount() {
        deleteHeaderPosition = 11 + zoneList.size();
        deleteCellPosition = 12 + zoneList.size();
        return 13 + zoneList.size();
    }

    /**
     * Returns the position itself as an Integer; rows carry no separate data object.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Runs in two phases. If this position has no cached holder, it inflates the layout for the
     * row type, attaches listeners and caches the pair. Then, for cached and new rows alike, it
     * fills the row from the scout. The fill phase runs on every call, so values the scout holds
     * always overwrite what the row shows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get context
        Context context = parent.getContext();

        FindMyScoutViewHolder holder;

        //---------------------------------------
        // Configure reusable cells
        //---------------------------------------

        if (!viewHolderMap.keySet().contains(position)) {

            // Reusable header cell
            if (position == 0 || position == 2 || position == 7 || position == 10 || position == deleteHeaderPosition) {
                // Positions 0, 2, 7, 10 and the delete header all use the same header layout and
                // differ only in the text set in the fill phase.
                convertView = LayoutInflater.from(context).inflate(R.layout.scout_detail_header_cell, parent, false);
                holder = new TextViewHolder();
                ((TextViewHolder) holder).name = (TextView) convertView.findViewById(R.id.scout_detail_header_name);
            }

            // Avatar cell
            else if (position == 1) {

                // Instantiate
                convertView = LayoutInflater.from(context).inflate(R.layout.scout_detail_avatar_cell, parent, false);
                // Avatar row: tapping the round image asks the listener to open the camera, and
                // typing in the name field updates the scout.
                holder = new AvatarViewHolder();
                ((AvatarViewHolder) holder).imageView = (CircleImageView) convertView.findViewById(R.id.scout_detail_image);

                // Add listener for open camera
                ((AvatarViewHolder) holder).imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "IMAGE CLICKED");
                        // Opening the camera and handling the resulting photo are left to the
                        // listener; this row only shows scout.getPhotoUri in the fill phase.
                        interactionListener.startCamera();
                    }
                });

                ((AvatarViewHolder) holder).scoutName = (EditText) convertView.findViewById(R.id.scout_detail_name);

                // Add editText listener
                ((AvatarViewHolder) holder).scoutName.addTextChangedListener(new TextWatcher() {
                    // Only onTextChanged acts. A programmatic setText in the fill phase also fires
                    // it, writing the same name back and running the dirty check.
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The name is written into the scout on every keystroke, with no backend
                        // call here; checkIfDirty lets the listener compare against saved state.
                        scout.setName(s.toString());
                        Log.d(TAG, "NAME PROGRESS CHANGED");
                        interactionListener.checkIfDirty();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }

            // Update rate cell
            else if (position == 3) {

                // Instantiate
                convertView = LayoutInflater.from(context).inflate(R.layout.scout_detail_update_rate_cell, parent, false);
                // The update-rate slider has 11 steps (0 to 10), set up in
                // configureUpdateRateSeekBar with the value label it rewrites.
                holder = new TextSliderViewHolder();
                ((TextSliderViewHolder) holder).label = (TextView) convertView.findViewById(R.id.scout_detail_update_rate_label);
                ((TextSliderViewHolder) holder).value = (TextView) convertView.findViewById(R.id.scout_detail_update_rate);
                ((TextSliderViewHolder) holder).seekBar= (AppCompatSeekBar) convertView.findViewById(R.id.scout_detail_update_rate_seekbar);

                // Configure seekbar and add listener
                configureUpdateRateSeekBar(((TextSliderViewHolder) holder).seekBar, ((TextSliderViewHolder) holder).value, context);
            }

            // Battery save cell
            else if (position == 4) {

                // Instantiate
                convertView = LayoutInflater.from(context).inflate(R.layout.scout_detail_switch_cell, parent, false);
                 // The battery-save switch row; no label text is set for it in the fill phase,
                 // unlike the vibration row.
                 holder = new TextSwitchViewHolder();
                ((TextSwitchViewHolder) holder).label = (TextView) convertView.findViewById(R.id.scout_detail_switch_label);
                ((TextSwitchViewHolder) holder).mSwitch = (SwitchCompat) convertView.findViewById(R.id.scout_detail_switch_switch);

                // Add checked listener
                ((TextSwitchViewHolder) holder).mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The switch flips here either from the user or from the fill phase's
                        // setChecked. A true flag means the adapter caused it, so the flag is
                        // consumed and nothing is sent.
                        Log.d(TAG, "BATTERY SWITCHED");
                        // Check if loading
                        if (loadingMap.get(position) != null && loadingMap.get(position)) {
                            Log.d(TAG, "BATTERY LOADING MAP IS TRUE");
                            // Resetting to false makes the next change, a real user toggle, reach
                            // the update branch.
                            loadingMap.put(position, false);
                        }
                        else {
                            Log.d(TAG, "BATTERY LOADING MAP IS FALSE");
                            // Update scout
                            scout.setBatterySave(isChecked);

                            // Update backend
                            HashMap<String, Object> updateMap = new HashMap<>();
                            // The backend gets the string "on" or "off", not a boolean, under the
                            // key battery_save.
                            updateMap.put("battery_save", isChecked ? "on" : "off");
                            // Sends only the changed field; the local scout was already updated
                            // above.
                            BackendHelper.updateScout(context, scout.getId(), updateMap, true, false, false);
                        }
                    }
                });
            }

            // Vibration sensor cell
            else if (position == 5) {

                // Instantiate
                convertView = LayoutInflater.from(context).inflate(R.layout.scout_detail_switch_cell, parent, false);
                // The vibration row uses the same switch layout and flag pattern as battery save,
                // but writes the armed state under the key armed.
                holder = new TextSwitchViewHolder();
                ((TextSwitchViewHolder) holder).label = (TextView) convertView.findViewById(R.id.scout_detail_switch_label);
                ((TextSwitchViewHolder) holder).mSwitch = (SwitchCompat) convertView.findViewById(R.id.scout_detail_switch_switch);

                // Add checked listener
                ((TextSwitchViewHolder) holder).mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.d(TAG, "VIBRATION SWITCHED");
                        // Check if loading
                        if (loadingMap.get(position) != null && loadingMap.get(position)) {
                            Log.d(TAG, "BATTERY LOADING MAP IS TRUE");
                            loadingMap.put(position, false);
                        }
                        else {
                            Log.d(TAG, "VIBRATION LOADING MAP IS FALSE");
                            // Update scout
                            scout.setArmed(isChecked);

                            // Update backend
                            HashMap<String, Object> updateMap = new HashMap<>();
                            updateMap.put("armed", isChecked ? "on" : "off");
                            // Same call as the battery row, except the three trailing flags are
                            // false, true, false instead of true, false, false.
                            BackendHelper.updateScout(context, scout.getId(), updateMap, false, true, false);
                        }
                    }
                });
            }

            // Notification sound cell
            else if (position == 6) {

                // Instantiate
                convertView = LayoutInflater.from(context).inflate(R.layout.scout_detail_notification_sound_cell, parent, false);
                // The notification-sound row has no listener here; it shows a label and an arrow
                // image.
                holder = new TextEndImageViewHolder();
                ((TextEndImageViewHolder) holder).label = (TextView) convertView.findViewById(R.id.scout_detail_notification_sound_label);
                ((TextEndImageViewHolder) holder).mImage = (ImageView) convertView.findViewById(R.id.scout_detail_notification_sound_image);
                // String tags let code holding these views tell the notification row and the
                // delete row apart from other rows through getTag.
                convertView.setTag("notification_cell");
            }

            // Hours cell
            else if (position == 8) {

                // Instantiate
                convertView = LayoutInflater.from(context).inflate(R.layout.scout_detail_hours_cell, parent, false);
                // The marker-hours slider has 5 steps (0 to 4), set up in configureHoursSeekBar.
                holder = new TextSliderViewHolder();
                ((TextSliderViewHolder) holder).label = (TextView) convertView.findViewById(R.id.scout_detail_hours_label);
                ((TextSliderViewHolder) holder).value = (TextView) convertView.findViewById(R.id.scout_detail_hours);
                ((TextSliderViewHolder) holder).seekBar= (AppCompatSeekBar) convertView.findViewById(R.id.scout_detail_hours_seekbar);

                // Configure seekbar and add listener
                configureHoursSeekBar(((TextSliderViewHolder) holder).seekBar, ((TextSliderViewHolder) holder).value, context);
            }

            // Color cell
            else if (position == 9) {
                // The color row pairs a hue slider with a box painted in the chosen color.
                convertView = LayoutInflater.from(context).inflate(R.layout.scout_detail_color_cell, parent, false);
                holder = new ColorBoxViewHolder();
                ((ColorBoxViewHolder) holder).label = (TextView) convertView.findViewById(R.id.scout_detail_color_label);
                ((ColorBoxViewHolder) holder).seekbar = (AppCompatSeekBar) convertView.findViewById(R.id.scout_detail_color_seekbar);
                ((ColorBoxViewHolder) holder).colorBox = convertView.findViewById(R.id.scout_detail_color_box);
                // The position is passed so the slider's listener can check and clear this row's
                // loadingMap flag.
                configureColorSeekBar(((ColorBoxViewHolder) holder).seekbar, ((ColorBoxViewHolder) holder).colorBox, position);
            }

            // Delete cell
            else if (position == deleteCellPosition) {
                // The delete row reuses the zone detail screen's delete layout.
                convertView = LayoutInflater.from(context).inflate(R.layout.zone_detail_delete_cell, parent, false);
                holder = new TextViewHolder();
                ((TextViewHolder) holder).name = (TextView) convertView.findViewById(R.id.zone_detail_delete_cell_label);
                convertView.setTag("delete_cell");
            }

            // Zone cell
            else {
                // Any position not matched above is treated as a zone row. Zones start at index 0
                // on row 11, so row 13 shows zoneList.get(2).
                Zone zone = zoneList.get(position - 11);

                // Instantiate
                convertView = LayoutInflater.from(context).inflate(R.layout.scout_zone_cell, parent, false);
                holder = new TextSwitchViewHolder();
                ((TextSwitchViewHolder) holder).label = (TextView) convertView.findViewById(R.id.scout_zone_name);
                ((TextSwitchViewHolder) holder).mSwitch = (SwitchCompat) convertView.findViewById(R.id.scout_zone_switch);

                // Configure switch
                configureZoneSwitch(context, ((TextSwitchViewHolder) holder).mSwitch, zone, position);
            }

            // Save view in map
            viewHolderMap.put(position, holder);
            // Views are cached only on first creation, so a later getView call for the same
            // position skips inflation and listener setup.
            viewMap.put(position, convertView);

        }
        else {
            // Retrieve view
            holder = viewHolderMap.get(position);
            // Reuses the cached view; the fill phase below still refreshes its contents from the
            // scout.
            convertView = viewMap.get(position);
        }

        //---------------------------------------
        // Configure cells
        //---------------------------------------

        try {

            // Device name & avatar
            if (position == 0) {
                ((TextViewHolder) holder).name.setText(context.getString(R.string.device_name_and_avatar));
            }

            // Name and image
            else if (position == 1) {
                ((AvatarViewHolder) holder).scoutName.setText(scout.getName());
                // A null photo URI leaves the image as set by the layout or by an earlier fill.
                Uri imageUri = scout.getPhotoUri();
                if (imageUri != null) {
                    ((AvatarViewHolder) holder).imageView.setImageURI(imageUri);
                }
            }

            // Device settings
            else if (position == 2) {
                ((TextViewHolder) holder).name.setText(context.getString(R.string.device_settings));
            }

            // Update rate
            else if (position == 3) {
                // Maps the stored rate to a slider step and label, the reverse of
                // configureUpdateRateSeekBar. For example, 900 gives step 3 and the
                // fifteen_minutes text. A rate not in the list matches no case and leaves both
                // slider and label unchanged.
                // setProgress here fires the slider listener when the step changes; that listener
                // has no loading check, so it rewrites the same rate and calls checkIfDirty.
                switch (scout.getRate()) {
                    case 0:
                        ((TextSliderViewHolder) holder).seekBar.setProgress(0);
                        ((TextSliderViewHolder) holder).value.setText(context.getString(R.string.never));
                        break;
                    case 300:
                        ((TextSliderViewHolder) holder).seekBar.setProgress(1);
                        ((TextSliderViewHolder) holder).value.setText(context.getString(R.string.five_minutes));
                        break;
                    case 600:
                        ((TextSliderViewHolder) holder).seekBar.setProgress(2);
                        ((TextSliderViewHolder) holder).value.setText(context.getString(R.string.ten_minutes));
                        break;
                    case 900:
                        ((TextSliderViewHolder) holder).seekBar.setProgress(3);
                        ((TextSliderViewHolder) holder).value.setText(context.getString(R.string.fifteen_minutes));
                        break;
                    case 1200:
                        ((TextSliderViewHolder) holder).seekBar.setProgress(4);
                        ((TextSliderViewHolder) holder).value.setText(context.getString(R.string.twenty_minutes));
                        break;
                    case 1800:
                        ((TextSliderViewHolder) holder).seekBar.setProgress(5);
                        ((TextSliderViewHolder) holder).value.setText(context.getString(R.string.thirty_minutes));
                        break;
                    case 2700:
                        ((TextSliderViewHolder) holder).seekBar.setProgress(6);
                        ((TextSliderViewHolder) holder).value.setText(context.getString(R.string.forty_five_minutes));
                        break;
                    case 3600:
                        ((TextSliderViewHolder) holder).seekBar.setProgress(7);
                        ((TextSliderViewHolder) holder).value.setText(context.getString(R.string.one_hour));
                        break;
                    case 7200:
                        ((TextSliderViewHolder) holder).seekBar.setProgress(8);
                        ((TextSliderViewHolder) holder).value.setText(context.getString(R.string.two_hours));
                        break;
                    case 10800:
                        ((TextSliderViewHolder) holder).seekBar.setProgress(9);
                        ((TextSliderViewHolder) holder).value.setText(context.getString(R.string.three_hours));
                        break;
                    case 14400:
                        ((TextSliderViewHolder) holder).seekBar.setProgress(10);
                        ((TextSliderViewHolder) holder).value.setText(context.getString(R.string.four_hours));
                        break;
                }
            }

            // Battery save
            else if (position == 4) {
                // The flag is set only when the value is true and the switch is still off: the
                // switch then flips from off to on and fires its listener, which consumes the flag
                // instead of sending an update.
                if (scout.isBatterySaveOn() && !((TextSwitchViewHolder) holder).mSwitch.isChecked()) {
                    loadingMap.put(position, true);
                    Log.d(TAG, "LOADING BATTERY SAVE");
                }
                ((TextSwitchViewHolder) holder).mSwitch.setChecked(scout.isBatterySaveOn());
            }

            // Vibration sensor
            else if (position == 5) {
                // Same flag rule as battery save, applied to the armed state.
                if (scout.isArmed() && !((TextSwitchViewHolder) holder).mSwitch.isChecked()) {
                    loadingMap.put(position, true);
                    Log.d(TAG, "LOADING VIBRATION SAVE");
                }
                ((TextSwitchViewHolder) holder).label.setText(R.string.vibration_sensor);
                ((TextSwitchViewHolder) holder).mSwitch.setChecked(scout.isArmed());
            }

            // Notification sound
            else if (position == 6) {
                ((TextEndImageViewHolder) holder).label.setText(context.getString(R.string.notification_sound));
                ((TextEndImageViewHolder) holder).mImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.right_arrow));
            }

            // Map settings
            else if (position == 7) {
                ((TextViewHolder) holder).name.setText(context.getString(R.string.map_settings));
            }

            // Marker hours
            else if (position == 8) {
                // Maps the stored marker value (2, 4, 8, 24 or 48) to slider step 0 to 4; for
                // example, 24 gives step 3. Any other value leaves the slider unchanged.
                switch (scout.getMarker()) {
                    case 2:
                        ((TextSliderViewHolder) holder).seekBar.setProgress(0);
                        ((TextSliderViewHolder) holder).value.setText(context.getString(R.string.two_hours_full));
                        break;
                    case 4:
                        ((TextSliderViewHolder) holder).seekBar.setProgress(1);
                        ((TextSliderViewHolder) holder).value.setText(context.getString(R.string.four_hours_full));
                        break;
                    case 8:
                        ((TextSliderViewHolder) holder).seekBar.setProgress(2);
                        ((TextSliderViewHolder) holder).value.setText(context.getString(R.string.eight_hours_full));
                        break;
                    case 24:
                        ((TextSliderViewHolder) holder).seekBar.setProgress(3);
                        ((TextSliderViewHolder) holder).value.setText(context.getString(R.string.twenty_four_hours_full));
                        break;
                    case 48:
                        ((TextSliderViewHolder) holder).seekBar.setProgress(4);
                        ((TextSliderViewHolder) holder).value.setText(context.getString(R.string.forty_eight_hours_full));
                        break;
                }
            }

            // Color
            else if (position == 9) {
                // The stored hex color is converted to HSV, and only the hue (0 to 360) drives the
                // slider. For example, "#00ff00" has hue 120, so the slider is set to 120.
                float[] hsv = new float[3];
                int color = Color.parseColor(scout.getColor());
                Color.colorToHSV(color, hsv);
                // Set before setProgress so the color listener skips the write-back and the dirty
                // check for this programmatic move; an unchanged progress fires no change.
                loadingMap.put(position, ((ColorBoxViewHolder) holder).seekbar.getProgress() != (int) (hsv[0]));
                ((ColorBoxViewHolder) holder).seekbar.setProgress((int) (hsv[0]));
                ((ColorBoxViewHolder) holder).colorBox.setBackgroundColor(color);
                ((ColorBoxViewHolder) holder).label.setText(context.getString(R.string.color));
            }

            // Zones
            else if (position == 10) {
                // The zone header text is the resource string, a space, then the scout's name in
                // upper case.
                String text = context.getString(R.string.scout_detail_zone_header) + " " + scout.getName().toUpperCase();
                ((TextViewHolder) holder).name.setText(text);
            }

            // DELETE HEADER
            else if (position == deleteHeaderPosition) {
                ((TextViewHolder) holder).name.setText(context.getString(R.string.delete_scout));
            }

            // DELETE CELL
            else if (position == deleteCellPosition) {
                ((TextViewHolder) holder).name.setText(context.getString(R.string.delete));
            }

            // Zone
            else {

                // Get zone
                Zone zone = zoneList.get(position - 11);

                // Get zone ids of scout
                ArrayList<Integer> zoneIdList = ((BaseTabBarActivity)context).scoutIdToZoneIdMap.get(scout.getId());

                // Set label
                ((TextSwitchViewHolder) holder).label.setText(zone.getName());

                // Set switch
                if (zoneIdList != null) {
                    // The flag is set only before checking an unchecked switch on, matching the
                    // listener's expectation that turning it on from the adapter must not create
                    // an association again.
                    if (zoneIdList.contains(zone.getId())) {
                        Log.d(TAG, "SETTING ZONE POSITION TRUE");
                        // Set loading
                        loadingMap.put(position, !((TextSwitchViewHolder) holder).mSwitch.isChecked());
                        ((TextSwitchViewHolder) holder).mSwitch.setChecked(true);
                    }
                    else {
                        ((TextSwitchViewHolder) holder).mSwitch.setChecked(false);
                    }
                }
            }

        } catch (ClassCastException e) {
            // Only a holder whose type does not match the branch for its position is caught here;
            // the row is then returned with whatever contents it already had.
            Log.d(TAG, "ERROR CASTING HOLDER TO REQUIRED TYPE!");
            e.printStackTrace();
        }

        // The cached view for this position is returned, never the convertView passed in by the
        // list.
        return convertView;
    }

    /**
     * Clears the caches after notifying, so the next getView for every position inflates a fresh
     * row and attaches fresh listeners.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        Log.d(TAG, "NOTIFY DATA SET CHANGED");
        clearMaps();
    }

    /**
     * Empties both view caches but keeps loadingMap, so flags left true survive into rebuilt rows.
     */
    public void clearMaps() {
        Log.d(TAG, "CLEAR MAPS");
        viewHolderMap.clear();
        viewMap.clear();
    }
    
    //-----------------------------------------------
    // Configuration helpers
    //-----------------------------------------------

    // ----------------------------- 
    // Seek Bar Listeners
    // -----------------------------

    // Color
    private void configureColorSeekBar(AppCompatSeekBar seekBar, final View colorBox, final int position) {
        // The maximum of 360 lets one step equal one degree of hue.
        seekBar.setMax(360);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "COLOR SEEK BAR PROGRESS CHANGED");
                // Check if loading
                if (loadingMap.get(position) != null && loadingMap.get(position)) {
                    loadingMap.put(position, false);
                }
                else {
                    // Full saturation and value, so the slider only picks the hue; the result is
                    // an opaque ARGB int.
                    int color = Color.HSVToColor(new float[]{progress, 1f, 1f});
                    // Get hex value
                    String hexColor = '#' + Integer.toHexString(color).substring(2);
                    // Update scout
                    scout.setColor(hexColor);
                    // Set background color
                    colorBox.setBackgroundColor(color);
                    // Color changes are kept on the scout only; whether to save them is left to
                    // the listener's dirty check.
                    interactionListener.checkIfDirty();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    // Update Rate
    private void configureUpdateRateSeekBar(AppCompatSeekBar seekBar, final TextView valueTextView, final Context context) {
        // The 11 steps map to the rate values used in the fill phase for position 3.
        seekBar.setMax(10);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "UPDATE RATE PROGRESS CHANGED");
                // Each step stores its rate and label. For example, step 7 stores 3600 with the
                // one_hour text. The values must stay in step with the switch in getView, or a
                // saved rate will no longer select its step.
                switch (progress) {
                    case 0:
                        scout.setRate(0);
                        valueTextView.setText(context.getString(R.string.never));
                        break;
                    case 1:
                        scout.setRate(300);
                        valueTextView.setText(context.getString(R.string.five_minutes));
                        break;
                    case 2:
                        scout.setRate(600);
                        valueTextView.setText(context.getString(R.string.ten_minutes));
                        break;
                    case 3:
                        scout.setRate(900);
                        valueTextView.setText(context.getString(R.string.fifteen_minutes));
                        break;
                    case 4:
                        scout.setRate(1200);
                        valueTextView.setText(context.getString(R.string.twenty_minutes));
                        break;
                    case 5:
                        scout.setRate(1800);
                        valueTextView.setText(context.getString(R.string.thirty_minutes));
                        break;
                    case 6:
                        scout.setRate(2700);
                        valueTextView.setText(context.getString(R.string.forty_five_minutes));
                        break;
                    case 7:
                        scout.setRate(3600);
                        valueTextView.setText(context.getString(R.string.one_hour));
                        break;
                    case 8:
                        scout.setRate(7200);
                        valueTextView.setText(context.getString(R.string.two_hours));
                        break;
                    case 9:
                        scout.setRate(10800);
                        valueTextView.setText(context.getString(R.string.three_hours));
                        break;
                    case 10:
                        scout.setRate(14400);
                        valueTextView.setText(context.getString(R.string.four_hours));
                        break;
                }
                // Runs after every progress change, including those caused by setProgress in the
                // fill phase.
                interactionListener.checkIfDirty();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    // Hours
    private void configureHoursSeekBar(AppCompatSeekBar seekBar, final TextView valueTextView, final Context context) {
        // Five steps, matching the marker values 2, 4, 8, 24 and 48 used in getView.
        seekBar.setMax(4);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "HOURS PROGRESS CHANGED");
                // The reverse of the marker switch in getView; step 4, for example, stores 48 with
                // the forty_eight_hours_full text.
                switch (progress) {
                    case 0:
                        scout.setMarker(2);
                        valueTextView.setText(context.getString(R.string.two_hours_full));
                        break;
                    case 1:
                        scout.setMarker(4);
                        valueTextView.setText(context.getString(R.string.four_hours_full));
                        break;
                    case 2:
                        scout.setMarker(8);
                        valueTextView.setText(context.getString(R.string.eight_hours_full));
                        break;
                    case 3:
                        scout.setMarker(24);
                        valueTextView.setText(context.getString(R.string.twenty_four_hours_full));
                        break;
                    case 4:
                        scout.setMarker(48);
                        valueTextView.setText(context.getString(R.string.forty_eight_hours_full));
                        break;
                }
                interactionListener.checkIfDirty();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    // -----------------------------
    // Switch Listeners
    // -----------------------------

    private void configureZoneSwitch(final Context context, SwitchCompat mSwitch, final Zone zone, final int position) {
        // Handles a user toggle of one zone row. It either refuses when the scout already has the
        // maximum number of zones, or calls the backend and updates the local zone map to match.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "ZONE SWITCH CHANGED");
                // Check if still loading
                if (loadingMap.get(position) != null && loadingMap.get(position)) {
                    Log.d(TAG, "ZONE LOADING MAP IS TRUE");
                    // Toggle loading off and exit
                    loadingMap.put(position, false);
                }
                else {
                    Log.d(TAG, "ZONE LOADING MAP IS FALSE");
                    // Check if can associate zone (at most 14 zones per scout)
                    if (((BaseTabBarActivity)context).scoutIdToZoneIdMap != null && ((BaseTabBarActivity)context).scoutIdToZoneIdMap.get(scout.getId()) != null && ((BaseTabBarActivity)context).scoutIdToZoneIdMap.get(scout.getId()).size() >= 14 && isChecked) {
                        Log.d(TAG, "SHOW ALERT!!");
                        interactionListener.showZoneAddAlert();
                        // Reverts the user's toggle so the row matches the unchanged association
                        // list.
                        buttonView.setChecked(false);
                    }
                    else {
                        // Show loader and configure
                        interactionListener.showLoader();
                        // Check state
                        if (isChecked) {
                            // Add association
                            BackendHelper.associateZoneWithDevice(context, scout, zone);
                            // Add to device
                            GeneralHelper.addZoneIdToDeviceMap(context, scout.getId(), zone.getId());
                        }
                        else {
                            // Remove association
                            BackendHelper.removeZoneAssociationFromDevice(context, scout, zone);
                            // Remove from device
                            GeneralHelper.removeZoneIdFromDeviceMap(context, scout.getId(), zone.getId());
                        }
                    }
                }
            }
        });
    }

    // ------------------------------
    // Local settings
    // ------------------------------

    // Helper method to get repeating state
    private boolean getRepeating(Context context, Scout scout) {
        // Reads a per-scout boolean from the default shared preferences and returns false when it
        // has never been stored.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is the scout id followed by "repeated"; for example, id 7 gives the key
        // 7repeated.
        return sharedPreferences.getBoolean(scout.getId() + "repeated", false);
    }

    // Helper method to update repeating for scout
    private void updateRepeating(Context context, Scout scout, boolean repeated) {
        // Writes the same key read by getRepeating; apply stores the change in memory at once and
        // saves it to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(scout.getId() + "repeated", repeated).apply();
    }

}
