/*
 * Shows one scout's recorded positions on a Google map. The newest record is drawn as a tinted
 * scout marker with an interactive info window. Records inside the chosen time window are drawn as
 * fading markers joined by a black line, and GeneralHelper adds zones. onCreateView binds views,
 * wires the controls and requests the map. onMapReady then centers on the newest position and
 * calls refreshAnnotations, which rebuilds markers, line and bounds from the activity's
 * scoutHistoryMap. The history seek bar steps through placed markers, and the hours seek bar sets
 * the window length in the scout's marker value. Marker snippets tie taps to markers: "-1" is the
 * scout marker and other values are history marker indices.
 */
package com.jalvovio.findmyscout.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appolica.interactiveinfowindow.InfoWindow;
import com.appolica.interactiveinfowindow.InfoWindowManager;
import com.appolica.interactiveinfowindow.fragment.MapInfoWindowFragment;
import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;
import com.jalvovio.findmyscout.data_models.Scout;
import com.jalvovio.findmyscout.data_models.ScoutHistory;
import com.jalvovio.findmyscout.shared.GeneralHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

public class ScoutHistoryFragment extends Fragment implements OnMapReadyCallback {

    private String TAG = "ScoutHistoryFragment";

    private MapInfoWindowFragment mapInfoWindowFragment;
    private InfoWindowManager infoWindowManager;
    /**
     * Interactive window for the scout marker, created anew on each rebuild. The history seek bar
     * and the marker click listener show, hide or toggle it through infoWindowManager.
     */
    private InfoWindow scoutInfoWindow;

    /**
     * Parcelable from the fragment arguments. Its marker value (2, 4, 8, 24 or 48) picks the time
     * window in dateValid, and the hours seek bar writes it back.
     */
    private Scout scout;
    private ArrayList<ScoutHistory> historyList = new ArrayList<>();
    /**
     * Positions in placement order: the scout marker first, then each accepted history marker. It
     * feeds the polyline, and its size sets the history seek bar range.
     */
    private ArrayList<LatLng> placedMarkers = new ArrayList<>();
    /**
     * Accepted history markers in placement order; index i holds the marker whose snippet is i.
     */
    private ArrayList<Marker> historyMarkers = new ArrayList<>();
    private LatLngBounds mainBounds;
    /**
     * Running extremes of placed positions. They start outside the valid coordinate range so the
     * first point replaces all four. They are not reset between rebuilds.
     */
    private double topLat = -1000;
    private double bottomLat = 1000;
    private double leftLon = 1000;
    private double rightLon = -1000;
    /**
     * One decimal place for the speed shown in history info windows.
     */
    private DecimalFormat decimalFormatter = new DecimalFormat("0.0");

    public boolean pulsing;
    /**
     * Kept in step with the scout window by the show listener in configureGoogleMap; starts true.
     */
    private boolean scoutVisible = true;
    /**
     * Lets onMapLoaded fit the camera to mainBounds only the first time.
     */
    private boolean firstLoad = true;

    private GoogleMap map;

    @BindView(R.id.scout_history_standard_map_button)
    RadioButton mStandardMapButton;
    @BindView(R.id.scout_history_satellite_map_button)
    RadioButton mSatelliteMapButton;
    @BindView(R.id.scout_history_hybrid_map_button)
    RadioButton mHybridMapButton;
    @BindView(R.id.scout_history_nav_button_left)
    TextView mBackButton;
    @BindView(R.id.history_seekbar)
    AppCompatSeekBar mHistorySeekbar;
    @BindView(R.id.scout_history_hours_seekbar)
    AppCompatSeekBar mHoursSeekbar;
    @BindView(R.id.scout_history_hours)
    TextView mHours;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scout = getArguments().getParcelable("scout");
        // historyList[0] is treated as the newest record, the reference for the time window and
        // the scout marker. buildScoutMarker and dateValid read get(0), so an empty list gets no
        // markers; a missing list fails.
        historyList = ((BaseTabBarActivity) getActivity()).scoutHistoryMap.get(scout.getId());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.scout_history_fragment, container, false);
        ButterKnife.bind(this, v);

        applyCustomStyles();
        configureClickListeners();
        // Only starts the asynchronous map request, so markers appear later in onMapReady. The
        // history seek bar is set up here with no markers yet, and again from buildHistoryMarkers
        // once the range is known.
        configureGoogleMap();
        configureHistorySeekBar();
        configureHoursSeekBar();
        return v;
    }

    /**
     * Widens the bounding box to include pos and appends pos to placedMarkers. Example: from the
     * initial sentinels, (10, 20) sets top and bottom to 10 and left and right to 20. A later (12,
     * 18) moves top to 12 and left to 18.
     */
    private void addLatLngHistory(LatLng pos) {
        if (pos.latitude > topLat) {
            topLat = pos.latitude;
        }
        if (pos.latitude < bottomLat) {
            bottomLat = pos.latitude;
        }
        if (pos.longitude > rightLon) {
            rightLon = pos.longitude;
        }
        if (pos.longitude < leftLon) {
            leftLon = pos.longitude;
        }
        placedMarkers.add(pos);
    }

    private void applyCustomStyles() {
        // Turns the bar half a turn, so its progress runs in the opposite visual direction.
        mHistorySeekbar.setRotation(180);
    }

    /**
     * Fresh lists drop markers from the previous build, which map.clear has already removed from
     * the map. The scout marker must come first so placedMarkers[0] is the newest position. The
     * polyline comes last because it reads every placed position.
     */
    private void buildMarkers() {
        placedMarkers = new ArrayList<>();
        historyMarkers = new ArrayList<>();
        buildScoutMarker();
        buildHistoryMarkers();
        buildPolyLine();
    }

    /**
     * Draws the newest record as a round marker tinted with the scout color and attaches a
     * ScoutMarkerFragment window to it. The fragment receives the scout, that record and hide set
     * to true.
     */
    private void buildScoutMarker() {
        ScoutHistory scoutInfo = historyList.get(0);

        Drawable normalMarkerDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.scout_marker_icon);
        normalMarkerDrawable.setColorFilter(Color.parseColor(scout.getColor()), PorterDuff.Mode.SRC_IN);
        Bitmap normalMarkerBitmap = GeneralHelper.drawableToBitmap(normalMarkerDrawable);

        InfoWindow.MarkerSpecification markerSpec = new InfoWindow.MarkerSpecification(0, 30);

        // The "-1" snippet is what the click listener and info window adapter look for. zIndex 1
        // keeps this marker above the history marker that buildHistoryMarkers places at the same
        // spot.
        Marker scoutMarker = map.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(GeneralHelper.roundBitmap(normalMarkerBitmap)))
                .position(new LatLng(scoutInfo.getLat(), scoutInfo.getLng()))
                .zIndex(1.0f)
                .snippet("-1"));

        ScoutMarkerFragment scoutMarkerFragment = new ScoutMarkerFragment();
        scoutInfoWindow = new InfoWindow(scoutMarker, markerSpec, scoutMarkerFragment);
        Bundle bundle = new Bundle();
        bundle.putParcelable("scout", scout);
        bundle.putParcelable("scoutHistory", scoutInfo);
        bundle.putBoolean("hide", true);
        scoutMarkerFragment.setArguments(bundle);
        // Added after the marker so that placedMarkers[0] is this position.
        addLatLngHistory(new LatLng(scoutInfo.getLat(), scoutInfo.getLng()));
    }

    /**
     * Adds a marker for each record that passes dateValid, in list order. i counts accepted
     * markers only, so snippet i matches the index in historyMarkers. Alpha drops by 25 per marker
     * while above 125: 255, 230, 205, 180, 155, 130, then 105 for the rest.
     */
    private void buildHistoryMarkers() {
        int i = 0;
        int alpha = 255;
        for (ScoutHistory info : historyList) {
            // With one of the five handled marker values, the newest record always passes, since
            // its time is after its own window start. As a result historyMarkers[0] lies under the
            // scout marker.
            if (dateValid(info)) {
                LatLng position = new LatLng(info.getLat(), info.getLng());
                Log.d(TAG, "CREATING NEW SCOUT HISTORY MARKER");

                Drawable normalMarkerDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.scout_marker_icon);
                normalMarkerDrawable.setColorFilter(Color.parseColor(scout.getColor()), PorterDuff.Mode.SRC_IN);
                normalMarkerDrawable.setAlpha(alpha);

                Marker historyMarker = map.addMarker(new MarkerOptions()
                        .position(position)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(GeneralHelper.drawableToBitmap(normalMarkerDrawable)))
                        .snippet(String.valueOf(i)));
                // The tag carries the record so the info window adapter can show its speed and
                // time.
                historyMarker.setTag(info);
                historyMarkers.add(historyMarker);
                addLatLngHistory(position);
                i++;
                if (alpha > 125) {
                    alpha = alpha - 25;
                }
            }
        }
        // Runs again now that placedMarkers is filled. The max becomes the number of history
        // markers, because placedMarkers also holds the scout position.
        configureHistorySeekBar();
    }

    /**
     * Joins placed positions in order with a 3 px black line, then builds mainBounds from the
     * running extremes.
     */
    private void buildPolyLine() {
        PolylineOptions pOptions = new PolylineOptions()
                .width(3)
                .color(Color.BLACK);
        // Each pass adds the pair (i, i + 1), so each inner point is added twice in a row.
        // Repeated consecutive vertices leave the drawn path unchanged. A single position adds
        // nothing.
        for (int i = 0; i < placedMarkers.size(); ) {
            LatLng item = placedMarkers.get(i);
            i++;
            if (i < placedMarkers.size()) {
                pOptions.add(new LatLng(item.latitude, item.longitude), new LatLng(placedMarkers.get(i).latitude, placedMarkers.get(i).longitude));
            }
        }
        LatLng bottomLeft = new LatLng (bottomLat, leftLon);
        LatLng topRight = new LatLng (topLat, rightLon);
        // LatLngBounds needs the south latitude not above the north one, which holds once any
        // position has been added.
        mainBounds = new LatLngBounds(bottomLeft, topRight);
        map.addPolyline(pOptions);
    }

    /**
     * The map type buttons act on map, which is assigned only in onMapReady.
     */
    private void configureClickListeners() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "left button pressed");
                getActivity().onBackPressed();
            }
        });

        mStandardMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "standard button pressed");
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        });

        mSatelliteMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "satellite button pressed");
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        });

        mHybridMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "hybrid button pressed");
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
        });
    }

    /**
     * Takes the info window manager from the child MapInfoWindowFragment in the layout and keeps
     * scoutVisible in step with its show and hide events. It then requests the map, and onMapReady
     * runs when the map is available.
     */
    private void configureGoogleMap() {
        Log.d(TAG, "configureGoogleMap");
        mStandardMapButton.setChecked(true);
        this.mapInfoWindowFragment = (MapInfoWindowFragment) getChildFragmentManager().findFragmentById(R.id.scout_history_map_container);
        this.infoWindowManager = this.mapInfoWindowFragment.infoWindowManager();

        infoWindowManager.setWindowShowListener(new InfoWindowManager.WindowShowListener() {
            @Override
            public void onWindowShowStarted(@NonNull InfoWindow infoWindow) {
                scoutVisible = true;
            }

            @Override
            public void onWindowShown(@NonNull InfoWindow infoWindow) {

            }

            @Override
            public void onWindowHideStarted(@NonNull InfoWindow infoWindow) {
                scoutVisible = false;
            }

            @Override
            public void onWindowHidden(@NonNull InfoWindow infoWindow) {

            }
        });
        this.mapInfoWindowFragment.getMapAsync(this);
    }

    /**
     * Range is 0 to placedMarkers.size() - 1. Progress 0 closes history windows, pans over 500 ms
     * to the newest position and opens the scout window. Progress p hides the scout window if
     * shown and pans to historyMarkers[p - 1]. Example: the scout plus three history markers gives
     * max 3, and progress 2 selects the marker with snippet 1.
     */
    private void configureHistorySeekBar() {
        mHistorySeekbar.setMax(placedMarkers.size() - 1);
        mHistorySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == 0) {
                    for (Marker historyMarker : historyMarkers) {
                        historyMarker.hideInfoWindow();
                    }
                    ScoutHistory currentHistory = historyList.get(0);
                    map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(currentHistory.getLat(), currentHistory.getLng())), 500, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            try {
                                // Shown from both callbacks, so a newer camera move that cancels
                                // this pan still opens the window.
                                infoWindowManager.show(scoutInfoWindow);
                            } catch (Exception e) {
                                Log.d(TAG, "EXCEPTION SHOWING SCOUT WINDOW");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel() {
                            try {
                                infoWindowManager.show(scoutInfoWindow);
                            } catch (Exception e) {
                                Log.d(TAG, "EXCEPTION SHOWING SCOUT WINDOW");
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Hidden only when shown, as tracked by the window show listener.
                    if (scoutVisible) {
                        try {
                            infoWindowManager.hide(scoutInfoWindow);
                        } catch (Exception e) {
                            Log.d(TAG, "EXCEPTION HIDING INFO WINDOW");
                            e.printStackTrace();
                        }
                    }
                    Marker selectedMarker = historyMarkers.get(progress - 1);
                    map.animateCamera(CameraUpdateFactory.newLatLng(selectedMarker.getPosition()), 500, null);
                    // The map shows one marker info window at a time, so this replaces any earlier
                    // history window and draws it through the adapter.
                    selectedMarker.showInfoWindow();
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

    /**
     * The five steps map to 2, 4, 8, 24 and 48 hours. Initial progress and label come from the
     * scout's marker before the listener is attached, so this setup writes nothing back. A marker
     * value outside the five leaves both untouched.
     */
    private void configureHoursSeekBar() {
        mHoursSeekbar.setMax(4); // 2h, 4h, 8h, 24h, 48h
        switch (scout.getMarker()) {
            case 2:
                mHoursSeekbar.setProgress(0);
                mHours.setText(getActivity().getString(R.string.two_hours_full));
                break;
            case 4:
                mHoursSeekbar.setProgress(1);
                mHours.setText(getActivity().getString(R.string.four_hours_full));
                break;
            case 8:
                mHoursSeekbar.setProgress(2);
                mHours.setText(getActivity().getString(R.string.eight_hours_full));
                break;
            case 24:
                mHoursSeekbar.setProgress(3);
                mHours.setText(getActivity().getString(R.string.twenty_four_hours_full));
                break;
            case 48:
                mHoursSeekbar.setProgress(4);
                mHours.setText(getActivity().getString(R.string.forty_eight_hours_full));
                break;
        }

        // Each step while dragging updates the scout's marker and the label. Markers are rebuilt
        // once, when the touch ends.
        mHoursSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                switch (progress) {
                    case 0:
                        scout.setMarker(2);
                        mHours.setText(getActivity().getString(R.string.two_hours_full));
                        break;
                    case 1:
                        scout.setMarker(4);
                        mHours.setText(getActivity().getString(R.string.four_hours_full));
                        break;
                    case 2:
                        scout.setMarker(8);
                        mHours.setText(getActivity().getString(R.string.eight_hours_full));
                        break;
                    case 3:
                        scout.setMarker(24);
                        mHours.setText(getActivity().getString(R.string.twenty_four_hours_full));
                        break;
                    case 4:
                        scout.setMarker(48);
                        mHours.setText(getActivity().getString(R.string.forty_eight_hours_full));
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "stop tracking touch");
                // Rebuilds with the new window, which dateValid now reads from the scout's marker.
                refreshAnnotations();
            }
        });
    }

    /**
     * Multiplying by 2.23694 converts metres per second to miles per hour. Example: 10 gives
     * 22.3694, formatted as "22.4mi/h" and followed by " - " and the record time in the M/d/yy
     * h:mm aa pattern.
     */
    private String createHistoryStatusString(ScoutHistory history) {
        double speed = history.getSpeed() * 2.23694;
        String speedString = decimalFormatter.format(speed) + "mi/h";
        return speedString + " - " + GeneralHelper.utcToLocalDate(history.getRecordTime(), "M/d/yy h:mm aa");
    }

    /**
     * Accepts a record whose time is strictly after the newest record's time minus the scout's
     * marker hours. Both times are read as local times in the device zone. Example: newest at
     * 12:00 with marker 2 gives a start of 10:00, so a record at 10:00 is rejected and one at
     * 10:05 accepted. Any other marker value rejects every record.
     */
    private boolean dateValid(ScoutHistory history) {
        DateTimeZone tz = DateTimeZone.getDefault();
        LocalDateTime startTime = new LocalDateTime(historyList.get(0).getRecordTime(), tz);
        LocalDateTime thisHistoryTime = new LocalDateTime(history.getRecordTime(), tz);
        // A local time inside a daylight saving gap has no instant, and Joda's toDateTime throws
        // for it. Such times are therefore moved an hour forward first.
        if (tz.isLocalDateTimeGap(startTime)) {
            // add one hour
            startTime = startTime.plusHours(1);
        }
        if (tz.isLocalDateTimeGap(thisHistoryTime)) {
            // add one hour
            thisHistoryTime = thisHistoryTime.plusHours(1);
        }
        DateTime newestDateTime = startTime.toDateTime();
        DateTime historyDateTime = thisHistoryTime.toDateTime();
        DateTime startDate = null;

        Log.d(TAG, "GET MARKER: " + scout.getMarker());
        switch (scout.getMarker()) {
            case 2:
                startDate = newestDateTime.minusHours(2);
                break;
            case 4:
                startDate = newestDateTime.minusHours(4);
                break;
            case 8:
                startDate = newestDateTime.minusHours(8);
                break;
            case 24:
                startDate = newestDateTime.minusDays(1);
                break;
            case 48:
                startDate = newestDateTime.minusDays(2);
                break;
        }
        if (startDate != null) {
            Log.d(TAG, "START TIME: " + startDate);
            Log.d(TAG, "SCOUT TIME: " + historyDateTime);
            if (startDate.isBefore(historyDateTime)) {
                Log.d(TAG, "START TIME IS BEFORE SCOUT TIME");
            }
            return (startDate.isBefore(historyDateTime));
        } else {
            return false;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        if (historyList.size() > 0) {
            // Center the camera on the most recent position
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(historyList.get(0).getLat(), historyList.get(0).getLng()))
                    .zoom(16)
                    .build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        Log.d(TAG, "MOVING CAMERA");
        refreshAnnotations();

        // Returns null for the scout marker or a non-numeric snippet; with getInfoContents also
        // null, Maps draws its default window. History markers get the inflated layout with the
        // scout name and the record's speed and time.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View infoWindow = null;
                if (marker != null) {
                    try {
                        int i = Integer.valueOf(marker.getSnippet());
                        if (i == -1) {
                            return null;
                        }
                    } catch (Exception e) {
                        return infoWindow;
                    }
                    ScoutHistory history = (ScoutHistory) marker.getTag();
                    infoWindow = getActivity().getLayoutInflater().inflate(R.layout.history_marker_fragment, null, false);
                    TextView markerName = (TextView) infoWindow.findViewById(R.id.history_marker_name);
                    TextView statusText = (TextView) infoWindow.findViewById(R.id.history_marker_status);
                    markerName.setText(scout.getName());
                    if (history != null) {
                        statusText.setText(createHistoryStatusString(history));
                    }
                }
                return infoWindow;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        // The scout marker toggles its interactive window and returns true, which stops Maps from
        // centering on it and opening a standard window. A missing or non-numeric snippet returns
        // false at once. Any other marker first hides the scout window, then returns false so Maps
        // opens its adapter window.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                try {
                    int i = Integer.valueOf(marker.getSnippet());
                    if (i == -1) {
                        infoWindowManager.toggle(scoutInfoWindow);
                        // consume the click
                        return true;
                    }
                } catch (NumberFormatException e) {
                    Log.d(TAG, "NUMBER FORMAT EXCEPTION READING SNIPPET!");
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    Log.d(TAG, "EXCEPTION TOGGLING INFO WINDOW");
                    e.printStackTrace();
                    return false;
                }
                try {
                    infoWindowManager.hide(scoutInfoWindow);
                } catch (Exception e) {
                    Log.d(TAG, "Exception hiding info window");
                }
                return false;
            }
        });

        // Pan to see all markers in view.
        // Cannot zoom to bounds until the map has loaded.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // mainBounds stays null while no markers have been built. firstLoad makes the fit
                // happen only once, with 100 px of padding.
                if (mainBounds != null) {
                    if (firstLoad) {
                        Log.d(TAG, "MOVING TO NEW BOUNDS");
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(mainBounds, 100));
                        firstLoad = false;
                    }
                } else {
                    Log.d(TAG, "BOUNDS IS NULL");
                }
            }
        });
    }

    /**
     * Does nothing until the map is ready. Otherwise it reads the scout's list from the activity
     * again, clears everything, rebuilds markers, the line and the bounds if the list has any
     * positions, and rebuilds the zones.
     */
    public void refreshAnnotations() {
        if (this.map != null) {
            // Rereads the list so changes in the activity's map appear. map.clear also removes the
            // zones, so they are redrawn after the markers.
            historyList = ((BaseTabBarActivity) getActivity()).scoutHistoryMap.get(scout.getId());
            map.clear();
            if (historyList.size() > 0) {
                buildMarkers();
            }
            GeneralHelper.buildAllZones((BaseTabBarActivity)getActivity(), this.map);
        }
    }
}
