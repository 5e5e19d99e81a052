/*
 * Builds the scrollable settings screen for one scout: fixed rows for name and photo, update rate,
 * battery save, vibration sensor, notification sound, marker hours and colour, then one switch row
 * per zone, then a delete header and a delete row. getCount works out where the zone and delete
 * rows fall, and getView inflates each position once, caches its view and holder, and binds it
 * from the Scout object. Slider, name and colour edits only change the scout and call checkIfDirty
 * on interactionListener. The battery, vibration and zone switches send backend requests straight
 * away. loadingMap is shared between getView and the listeners, so that binding a switch or the
 * colour slider does not act like a user edit.
 */
package com.jalvovio.findmyscout.adapters;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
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
 * Row layout for n zones: 0 settings-name header, 1 avatar and name, 2 settings header, 3 update
 * rate, 4 battery save, 5 vibration, 6 notification sound, 7 map header, 8 marker hours, 9 colour,
 * 10 zone header, 11 to 10+n zones, then the delete header and the delete row.
 */
public class ScoutDetailListAdapter extends BaseAdapter {

    /**
     * Assigned from outside after construction. Each listener below calls it with no null check,
     * so it must be set before the user can touch a row. It receives startCamera, checkIfDirty,
     * showZoneAddAlert and showLoader.
     */
    public ScoutDetailFragmentInteractionListener interactionListener;

    private String TAG = "ScoutDetailListAdapter";

    /**
     * The single model that every control edits in place. Name, rate, marker and colour changes
     * stay local until the listener acts on the dirty check. Battery save and armed are also
     * pushed to the backend on each toggle.
     */
    private Scout scout;

    // Positions of the delete rows, computed in getCount
    private int deleteHeaderPosition;
    /**
     * Both are 0 until the first getCount call. Any change in zoneList size must be followed by
     * getCount before getView, or these comparisons point at stale rows.
     */
    private int deleteCellPosition;

    /**
     * Holds one inflated view per position. getView never uses the view the list offers for
     * recycling, so each position keeps its own view and the listeners attached to it.
     */
    private HashMap<Integer, View> viewMap = new HashMap<>();
    /**
     * Keyed the same way as viewMap. Having a key here is what decides whether getView builds a
     * row or reuses it, so the two maps are filled together and cleared together.
     */
    private HashMap<Integer, FindMyScoutViewHolder> viewHolderMap = new HashMap<>();

    /**
     * Held by reference as passed in, so later changes to the caller's list show up on the next
     * getCount. The zone at index i is shown at position 11 + i.
     */
    private ArrayList<Zone> zoneList;

    /**
     * One-shot flags per position. Binding sets a flag to true just before a setChecked or
     * setProgress that will fire a listener. That listener sees true, resets it to false and skips
     * its side effects. A missing key counts as false.
     */
    private HashMap<Integer, Boolean> loadingMap = new HashMap<>();

    /**
     * Only stores the two references. Nothing is inflated until the list first asks for a view.
     */
    public ScoutDetailListAdapter(Scout scout, ArrayList<Zone> zoneList) {
        this.scout = scout;
        this.zoneList = zoneList;
    }

//
//  Default Overrides
//

    @Override
    public int getCount() {
        // For example, with 3 zones the zone rows are 11, 12 and 13, and the delete header is 14.
        deleteHeaderPosition = 11 + zoneList.size();
        deleteCellPosition = 12 + zoneList.size();
        // 11 fixed rows, n zone rows and 2 delete rows. With 3 zones this gives 16 positions, 0 to
        // 15. With no zones it gives 13, with the delete rows at 11 and 12.
        return 13 + zoneList.size();
    }

    @Override
    public Object getItem(int i) {
        // The item is just the position boxed as an Integer. Rows carry no data object of their
        // own, so callers identify a row by its index.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so they stay valid only while the row layout does not shift.
        return i;
    }

    @Override
    public View getView(final int position, View currentRowView, ViewGroup parent) {

        // Cache the context
        final Context context = parent.getContext();

        // A position is built only the first time it is seen. Later calls reuse the cached view
        // and holder and only run the binding below, so each listener is attached once per
        // position.
        FindMyScoutViewHolder holder;

        // If view not yet instantiated
        if (!viewHolderMap.keySet().contains(position)) {

            // If view is a header or the delete header
            if (position == 0 || position == 2 || position == 7 || position == 10 || position == deleteHeaderPosition) {
                // Five positions share this header layout, which has a single text view. Its label
                // is chosen per position in the binding step.
                currentRowView = LayoutInflater.from(context).inflate(R.layout.scout_detail_header_cell,
                        parent, false);
                holder = new TextViewHolder();
                ((TextViewHolder) holder).name = currentRowView.findViewById(R.id.scout_detail_header_name);

                // If view is scout name and image
            } else if (position == 1) {
                currentRowView = LayoutInflater.from(context).inflate(R.layout.scout_detail_avatar_cell,
                        parent, false);
                // The avatar row gets two listeners: a click on the image and a watcher on the
                // name field.
                holder = new AvatarViewHolder();
                ((AvatarViewHolder) holder).imageView = currentRowView.findViewById(R.id.scout_detail_image);

                // Set click listener for start camera
                ((AvatarViewHolder) holder).imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "IMAGE CLICKED");
                        // The adapter only asks for the camera here. The image it shows comes from
                        // scout.getPhotoUri during binding.
                        interactionListener.startCamera();
                    }
                });

                ((AvatarViewHolder) holder).scoutName = currentRowView.findViewById(R.id.scout_detail_name);

                // Set text change listener
                ((AvatarViewHolder) holder).scoutName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Copies the full text into the scout on every keystroke. Binding also
                        // calls setText with the scout's own name, which fires this watcher: it
                        // writes the same name back and triggers a dirty check.
                        scout.setName(charSequence.toString());
                        Log.d(TAG, "NAME PROGRESS CHANGED");
                        interactionListener.checkIfDirty();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                // If view is update rate
            } else if (position == 3) {
                currentRowView = LayoutInflater.from(context).inflate(R.layout.scout_detail_update_rate_cell,
                        parent, false);
                // The update-rate slider gets its range and listener once, when the row is
                // created.
                holder = new TextSliderViewHolder();
                ((TextSliderViewHolder) holder).label = currentRowView.findViewById(R.id.scout_detail_update_rate_label);
                ((TextSliderViewHolder) holder).value = currentRowView.findViewById(R.id.scout_detail_update_rate);
                ((TextSliderViewHolder) holder).seekBar = currentRowView.findViewById(R.id.scout_detail_update_rate_seekbar);

                // Configure seekbar
                configureUpdateRateSeekBar(((TextSliderViewHolder) holder).seekBar, ((TextSliderViewHolder) holder).value, context);

                // If view is battery save
            } else if (position == 4) {
                currentRowView = LayoutInflater.from(context).inflate(R.layout.scout_detail_switch_cell,
                        parent, false);
                // The battery-save switch. Its listener consumes the loading flag or else pushes
                // the new state to the backend.
                holder = new TextSwitchViewHolder();
                ((TextSwitchViewHolder) holder).label = currentRowView.findViewById(R.id.scout_detail_switch_label);
                ((TextSwitchViewHolder) holder).mSwitch = currentRowView.findViewById(R.id.scout_detail_switch_switch);

                // Configure switch
                ((TextSwitchViewHolder) holder).mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.d(TAG, "BATTERY SWITCHED");

                        // Don't trigger switch if loading
                        if (loadingMap.get(position) != null && loadingMap.get(position) == true) {
                            Log.d(TAG, "BATTERY LOADING MAP IS TRUE");
                            // Resetting the flag means only one programmatic change is skipped.
                            // The next toggle is treated as a user action.
                            loadingMap.put(position, false);
                        } else {
                            Log.d(TAG, "BATTERY LOADING MAP IS FALSE");

                            // Set battery save value on scout
                            scout.setBatterySave(isChecked);

                            // Create map
                            HashMap<String, Object> map = new HashMap<>();
                            // The backend field takes the strings "on" and "off", not a boolean.
                            // The update is sent immediately on each real toggle, together with
                            // the scout's local value.
                            map.put("battery_save", isChecked ? "on" : "off");

                            // Send the update to the backend
                            BackendHelper.updateScout(context, scout.getId(), map, true, false, false);
                        }
                    }
                });

                // If view is vibration sensor
            } else if (position == 5) {
                currentRowView = LayoutInflater.from(context).inflate(R.layout.scout_detail_switch_cell,
                        parent, false);
                // Same pattern as the battery-save row, but it writes armed and passes a different
                // combination of the three boolean arguments to updateScout.
                holder = new TextSwitchViewHolder();
                ((TextSwitchViewHolder) holder).label = currentRowView.findViewById(R.id.scout_detail_switch_label);
                ((TextSwitchViewHolder) holder).mSwitch = currentRowView.findViewById(R.id.scout_detail_switch_switch);

                // Configure switch
                ((TextSwitchViewHolder) holder).mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.d(TAG, "VIBRATION SWITCHED");

                        // Don't trigger switch if loading
                        if (loadingMap.get(position) != null && loadingMap.get(position) == true) {
                            Log.d(TAG, "BATTERY LOADING MAP IS TRUE");
                            loadingMap.put(position, false);
                        } else {
                            Log.d(TAG, "VIBRATION LOADING MAP IS FALSE");

                            // Set arming value on scout
                            scout.setArmed(isChecked);

                            // Create map
                            HashMap<String, Object> map = new HashMap<>();
                            // Like battery_save, armed is sent as "on" or "off" straight to the
                            // backend.
                            map.put("armed", isChecked ? "on" : "off");

                            // Send the update to the backend
                            BackendHelper.updateScout(context, scout.getId(), map, false, true, false);
                        }

                    }
                });

                // If view is notification sound
            } else if (position == 6) {
                currentRowView = LayoutInflater.from(context).inflate(R.layout.scout_detail_notification_sound_cell,
                        parent, false);
                holder = new TextEndImageViewHolder();
                ((TextEndImageViewHolder) holder).label = currentRowView.findViewById(R.id.scout_detail_notification_sound_label);
                ((TextEndImageViewHolder) holder).mImage = currentRowView.findViewById(R.id.scout_detail_notification_sound_image);
                // This row gets no listener here. It is tagged so that whoever handles row clicks
                // can recognise it from the view alone.
                currentRowView.setTag("notification_cell");

                // If view is marker
            } else if (position == 8) {
                currentRowView = LayoutInflater.from(context).inflate(R.layout.scout_detail_hours_cell,
                        parent, false);
                // Marker-hours slider with five steps. Its range and listener are set once, when
                // the row is created.
                holder = new TextSliderViewHolder();
                ((TextSliderViewHolder) holder).label = currentRowView.findViewById(R.id.scout_detail_hours_label);
                ((TextSliderViewHolder) holder).value = currentRowView.findViewById(R.id.scout_detail_hours);
                ((TextSliderViewHolder) holder).seekBar = currentRowView.findViewById(R.id.scout_detail_hours_seekbar);

                // Configure seekbar
                configureHoursSeekBar(((TextSliderViewHolder) holder).seekBar, ((TextSliderViewHolder) holder).value, context);

                // If view is color picker
            } else if (position == 9) {
                currentRowView = LayoutInflater.from(context).inflate(R.layout.scout_detail_color_cell,
                        parent, false);
                // The position is passed on so the colour listener reads the same loadingMap key
                // that the binding step writes.
                holder = new ColorBoxViewHolder();
                ((ColorBoxViewHolder) holder).label = currentRowView.findViewById(R.id.scout_detail_color_label);
                ((ColorBoxViewHolder) holder).seekbar = currentRowView.findViewById(R.id.scout_detail_color_seekbar);
                ((ColorBoxViewHolder) holder).colorBox = currentRowView.findViewById(R.id.scout_detail_color_box);

                // Configure seekbar
                configureColorSeekBar(((ColorBoxViewHolder) holder).seekbar, ((ColorBoxViewHolder) holder).colorBox, position);

                // If on delete
            } else if (position == deleteCellPosition) {
                currentRowView = LayoutInflater.from(context).inflate(R.layout.zone_detail_delete_cell,
                        parent, false);
                holder = new TextViewHolder();
                ((TextViewHolder) holder).name = currentRowView.findViewById(R.id.zone_detail_delete_cell_label);
                // Tagged so that a click on the row can be recognised from the view alone. Its
                // label is set during binding.
                currentRowView.setTag("delete_cell");

                // View is all zones
            } else {
                // Determine arrayIndex: 11 => 0
                Zone zone = zoneList.get(position - 11);

                // Every position not matched above is treated as a zone row, so the position must
                // lie in 11 to 10+n. For example, position 13 uses zoneList index 2.
                currentRowView = LayoutInflater.from(context).inflate(R.layout.scout_zone_cell,
                        parent, false);
                holder = new TextSwitchViewHolder();
                ((TextSwitchViewHolder) holder).label = currentRowView.findViewById(R.id.scout_zone_name);
                ((TextSwitchViewHolder) holder).mSwitch = currentRowView.findViewById(R.id.scout_zone_switch);

                // Configure switch
                configureZoneSwitch(context, ((TextSwitchViewHolder) holder).mSwitch, zone, position);
            }

            // Insert into maps
            viewHolderMap.put(position, holder);
            // A position always maps to the same view. Views are never moved between positions
            // until clearMaps runs.
            viewMap.put(position, currentRowView);

            // If view is already instantiated
        } else {
            // Recycle holder and view
            holder = viewHolderMap.get(position);
            // The recycled view passed in by the list is replaced by this position's own cached
            // view.
            currentRowView = viewMap.get(position);
        }

        // Set text for label and button text
        try {
            // Name and avatar header
            if (position == 0) {
                ((TextViewHolder) holder).name.setText(context.getString(R.string.device_name_and_avatar));
                // Scout Name + Image
            } else if (position == 1) {
                ((AvatarViewHolder) holder).scoutName.setText(scout.getName());

                // If there is a photo uri
                Uri uri = scout.getPhotoUri();
                // The photo is set only when a URI exists. Otherwise the image view keeps the
                // layout default or whatever was set before.
                if (uri != null) {
                    ((AvatarViewHolder) holder).imageView.setImageURI(uri);
                }
                // Settings
            } else if (position == 2) {
                ((TextViewHolder) holder).name.setText(context.getString(R.string.device_settings));
                // Update Rate
            } else if (position == 3) {
                // Maps the stored rate to a slider step, for example 900 to step 3. A rate outside
                // the eleven listed values leaves both the slider and the text unchanged. When
                // setProgress really changes the progress, it fires the rate listener, which
                // writes the same rate back and calls checkIfDirty. This slider has no loading
                // flag.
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
                // Battery Save
            } else if (position == 4) {
                // If battery save enabled and the switch is still off
                if (scout.isBatterySaveOn() && !((TextSwitchViewHolder) holder).mSwitch.isChecked()) {
                    // Then flag it as loading so the checked event isn't triggered
                    loadingMap.put(position, true);
                    // The flag is raised only when the model is on and the switch is off. The
                    // listener consumes it during the setChecked call on the next line.
                    Log.d(TAG, "LOADING BATTERY SAVE");
                }
                ((TextSwitchViewHolder) holder).mSwitch.setChecked(scout.isBatterySaveOn());
                // Vibration Sensor
            } else if (position == 5) {
                // If vibration on and the switch is still off
                if (scout.isArmed() && !((TextSwitchViewHolder) holder).mSwitch.isChecked()) {
                    // Then flag it as loading so the checked event isn't triggered
                    loadingMap.put(position, true);
                    // Same one-shot flag as battery save. This branch also sets the row's label
                    // from a resource.
                    Log.d(TAG, "LOADING VIBRATION SAVE");
                }
                ((TextSwitchViewHolder) holder).label.setText(R.string.vibration_sensor);
                ((TextSwitchViewHolder) holder).mSwitch.setChecked(scout.isArmed());
                // Notification sound
            } else if (position == 6) {
                ((TextEndImageViewHolder) holder).label.setText(context.getString(R.string.notification_sound));
                ((TextEndImageViewHolder) holder).mImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.right_arrow));
                // Map
            } else if (position == 7) {
                ((TextViewHolder) holder).name.setText(context.getString(R.string.map_settings));
                // Hours
            } else if (position == 8) {
                // Maps the stored marker to a slider step, for example 24 to step 3. Other values
                // leave the slider and text unchanged. As with the rate row, a real progress
                // change runs the hours listener, which writes the same marker back and calls
                // checkIfDirty.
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
                // Color Box Cell
            } else if (position == 9) {

                // Set background color according to hex
                float hsv[] = new float[3];
                // The scout's colour must be a string that Color.parseColor accepts. Otherwise it
                // throws IllegalArgumentException, which the ClassCastException handler below does
                // not catch.
                int colorValue = Color.parseColor(scout.getColor());
                // hsv[0] is the hue in degrees. For example, "#00ff00" gives hue 120, so the
                // slider is set to 120 and the box is painted green.
                Color.colorToHSV(colorValue, hsv);
                // This flag makes the color listener ignore the progress change caused by the
                // setProgress just below; an unchanged progress fires no change, so no flag. The
                // hue is truncated to a whole degree for the seekbar.
                loadingMap.put(position, ((ColorBoxViewHolder) holder).seekbar.getProgress() != (int) hsv[0]);

                ((ColorBoxViewHolder) holder).seekbar.setProgress((int) hsv[0]);
                ((ColorBoxViewHolder) holder).colorBox.setBackgroundColor(colorValue);
                ((ColorBoxViewHolder) holder).label.setText(context.getString(R.string.color));
                // Associated zone header
            } else if (position == 10) {
                // The header text is the resource string, a space, and the scout's name in upper
                // case, so a null name cannot be bound here.
                String name = context.getString(R.string.scout_detail_zone_header) + " " + scout.getName().toUpperCase();
                ((TextViewHolder) holder).name.setText(name);
                // Delete scout header
            } else if (position == deleteHeaderPosition) {
                ((TextViewHolder) holder).name.setText(context.getString(R.string.delete_scout));
                // Delete cell
            } else if (position == deleteCellPosition) {
                ((TextViewHolder) holder).name.setText(context.getString(R.string.delete));

                // Associated zones
            } else {
                // Determine arrayIndex: 11 => 0
                Zone zone = zoneList.get(position - 11);

                // Get associated zones
                ArrayList<Integer> associatedZoneIds = ((BaseTabBarActivity) context).scoutIdToZoneIdMap.get(scout.getId());

                // Set label
                ((TextSwitchViewHolder) holder).label.setText(zone.getName());

                // If there are zones associated with current scout
                if (associatedZoneIds != null) {
                    // If the scout has the zone
                    if (associatedZoneIds.contains(zone.getId())) {
                        // The activity's scoutIdToZoneIdMap supplies the zone ids attached to this
                        // scout, and a match by zone id turns the switch on. When the scout has no
                        // entry at all, neither branch runs and the switch keeps whatever state it
                        // had.
                        Log.d(TAG, "SETTING ZONE POSITION TRUE");
                        // As with the other switches, the flag is set only for the true case,
                        // and only while the switch is off, where setChecked fires the listener.
                        loadingMap.put(position, !((TextSwitchViewHolder) holder).mSwitch.isChecked());
                        ((TextSwitchViewHolder) holder).mSwitch.setChecked(true);
                    } else {
                        ((TextSwitchViewHolder) holder).mSwitch.setChecked(false);
                    }
                }
            }
        } catch (ClassCastException e) {
            // A holder cached under a position whose row kind has changed fails its cast. Only
            // that error is caught: it is logged and the row is returned without the rest of its
            // binding.
            Log.d(TAG, "ERROR CASTING HOLDER TO REQUIRED TYPE!");
            e.printStackTrace();
        }

        // Always this position's cached view, never the one the list offered for recycling.
        return currentRowView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Observers are told first and the maps are cleared right after, so every row the list
        // asks for later is inflated again and bound from scout and zoneList.
        super.notifyDataSetChanged();
        Log.d(TAG,"NOTIFY DATA SET CHANGED");
        // loadingMap is left as is. It is keyed by position, so any flag still set carries over to
        // the rebuilt rows.
        clearMaps();
    }

    /**
     * Public so a caller can drop the cached rows without notifying observers. Each position is
     * inflated again on its next getView.
     */
    public void clearMaps() {
        Log.d(TAG, "CLEAR MAPS");
        viewHolderMap.clear();
        viewMap.clear();
    }

    //
//  Seekbar and switch configuration
//

    private void configureColorSeekBar(AppCompatSeekBar seekBar, final View colorBox, final int position) {
        // With a maximum of 360, the progress is the hue in whole degrees.
        seekBar.setMax(360);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "COLOR SEEK BAR PROGRESS CHANGED");

                // Don't trigger change if loading
                if (loadingMap.get(position) != null && loadingMap.get(position) == true) {
                    // Consumes the flag raised by binding, so the setProgress from the scout's own
                    // colour does not rewrite that colour.
                    loadingMap.put(position, false);
                } else {

                    // Configure color to hex and view
                    float seekValue[] = new float[3];
                    seekValue[0] = (float) progress;
                    seekValue[1] = 1;
                    seekValue[2] = 1;
                    int color = Color.HSVToColor(seekValue);
                    // Saturation and value are fixed at 1, so the alpha byte is always 0xFF and
                    // toHexString gives 8 digits. Dropping the first two leaves RRGGBB. For
                    // example, progress 120 gives 0xFF00FF00, then "ff00ff00", then "#00ff00".
                    String hex = '#' + Integer.toHexString(color).substring(2);
                    // The new colour is written to the scout and shown in the box. Nothing is sent
                    // to the backend here; only the dirty check runs.
                    scout.setColor(hex);
                    colorBox.setBackgroundColor(color);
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

    private void configureUpdateRateSeekBar(AppCompatSeekBar seekBar, final TextView updateRateTextView, final Context context) {
        // Eleven steps, 0 to 10. These must line up with the rate table in getView's binding,
        // because each table reverses the other.
        seekBar.setMax(10);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "UPDATE RATE PROGRESS CHANGED");
                // Each step sets a rate value and its matching string. For example, step 6 stores
                // 2700 and shows forty_five_minutes.
                switch (progress) {
                    case 0:
                        scout.setRate(0);
                        updateRateTextView.setText(context.getString(R.string.never));
                        break;
                    case 1:
                        scout.setRate(300);
                        updateRateTextView.setText(context.getString(R.string.five_minutes));
                        break;
                    case 2:
                        scout.setRate(600);
                        updateRateTextView.setText(context.getString(R.string.ten_minutes));
                        break;
                    case 3:
                        scout.setRate(900);
                        updateRateTextView.setText(context.getString(R.string.fifteen_minutes));
                        break;
                    case 4:
                        scout.setRate(1200);
                        updateRateTextView.setText(context.getString(R.string.twenty_minutes));
                        break;
                    case 5:
                        scout.setRate(1800);
                        updateRateTextView.setText(context.getString(R.string.thirty_minutes));
                        break;
                    case 6:
                        scout.setRate(2700);
                        updateRateTextView.setText(context.getString(R.string.forty_five_minutes));
                        break;
                    case 7:
                        scout.setRate(3600);
                        updateRateTextView.setText(context.getString(R.string.one_hour));
                        break;
                    case 8:
                        scout.setRate(7200);
                        updateRateTextView.setText(context.getString(R.string.two_hours));
                        break;
                    case 9:
                        scout.setRate(10800);
                        updateRateTextView.setText(context.getString(R.string.three_hours));
                        break;
                    case 10:
                        scout.setRate(14400);
                        updateRateTextView.setText(context.getString(R.string.four_hours));
                        break;
                }
                // Runs for every progress change, including those caused by binding, since this
                // slider has no loading flag.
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

    private void configureHoursSeekBar(AppCompatSeekBar seekBar, final TextView hoursTextView, final Context context) {
        // Five steps, 0 to 4, which must match the marker table in getView.
        seekBar.setMax(4);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "HOURS PROGRESS CHANGED");
                // For example, step 3 stores a marker of 24 and shows twenty_four_hours_full. Step
                // 0 is the lowest, a marker of 2.
                switch (progress) {
                    case 0:
                        scout.setMarker(2);
                        hoursTextView.setText(context.getString(R.string.two_hours_full));
                        break;
                    case 1:
                        scout.setMarker(4);
                        hoursTextView.setText(context.getString(R.string.four_hours_full));
                        break;
                    case 2:
                        scout.setMarker(8);
                        hoursTextView.setText(context.getString(R.string.eight_hours_full));
                        break;
                    case 3:
                        scout.setMarker(24);
                        hoursTextView.setText(context.getString(R.string.twenty_four_hours_full));
                        break;
                    case 4:
                        scout.setMarker(48);
                        hoursTextView.setText(context.getString(R.string.forty_eight_hours_full));
                        break;
                }
                // Only marks the scout as possibly dirty. The marker is not sent anywhere from
                // here.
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

    private void configureZoneSwitch(final Context context, final SwitchCompat switchCompat, final Zone zone, final int position) {
        // One listener per zone row. It captures that row's zone and position, and the position
        // selects its loadingMap flag.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "ZONE SWITCH CHANGED");

                // Don't trigger switch if loading
                if (loadingMap.get(position) != null && loadingMap.get(position) == true) {
                    Log.d(TAG, "ZONE LOADING MAP IS TRUE");
                    loadingMap.put(position, false);
                } else {
                    // Limit check: turning a switch on is refused when the activity's map already
                    // lists 14 or more zones for this scout. For example, with 14 attached the
                    // 15th is refused. Turning a switch off is never blocked, and a missing map or
                    // entry means no limit applies.
                    Log.d(TAG, "ZONE LOADING MAP IS FALSE");

                    // If device is already in the max number of zones
                    if (((BaseTabBarActivity) context).scoutIdToZoneIdMap != null &&
                            ((BaseTabBarActivity) context).scoutIdToZoneIdMap.get(scout.getId()) != null &&
                            ((BaseTabBarActivity) context).scoutIdToZoneIdMap.get(scout.getId()).size() >= 14 && isChecked) {
                        Log.d(TAG, "SHOW ALERT!!");
                        // The alert is shown and the switch is put back off, so the refused zone
                        // never reaches the backend or the local map.
                        interactionListener.showZoneAddAlert();
                        // Reverting the switch from inside this listener does not call it
                        // again.
                        switchCompat.setChecked(false);
                    } else {
                        // Show loader
                        interactionListener.showLoader();
                        // Perform network request
                        if (isChecked) {
                            // The backend association is requested and the zone id is added to the
                            // activity's map once that call returns. This lets the binding step
                            // and the limit check see the new count straight away.
                            BackendHelper.associateZoneWithDevice(context, scout, zone);
                            GeneralHelper.addZoneIdToDeviceMap(context, scout.getId(), zone.getId());
                        } else {
                            // Mirror of the on case: the backend association is removed, and the
                            // zone id is then dropped from the activity's map.
                            BackendHelper.removeZoneAssociationFromDevice(context, scout, zone);
                            GeneralHelper.removeZoneIdFromDeviceMap(context, scout.getId(), zone.getId());
                        }
                    }
                }
            }
        });
    }
}
