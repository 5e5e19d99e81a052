/*
 * Locates one scout through a server request, then polls the scout's latest history entry every 10
 * seconds and shows each new entry as a map marker, a street view heading, altitude and speed
 * text, and a list row. Locating is retried up to ten times, once a second, on a static Handler;
 * handleLocationResponse turns each reply into success, failure or keep-waiting, and
 * locateComplete starts observeScoutHistory on success. Each new entry passes through
 * filterHistory, updateUi, updateScoutMarkers and buildPolyLine. scoutHistories and mapMarkers
 * both keep the newest item at index 0. The flags scoutLocated, firstLoad and start decide what a
 * resume restarts, and a four-minute countdown ends the session.
 */
package com.jalvovio.findmyscout.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;
import com.jalvovio.findmyscout.adapters.LiveTrackingAdapter;
import com.jalvovio.findmyscout.data_models.Scout;
import com.jalvovio.findmyscout.data_models.ScoutHistory;
import com.jalvovio.findmyscout.decorations.GradientDividerItemDecoration;
import com.jalvovio.findmyscout.shared.GeneralHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveTrackingFragment extends Fragment implements OnMapReadyCallback, OnStreetViewPanoramaReadyCallback {

    /**
     * Shared by every instance of the fragment; startLocateRunnable and onDestroy remove only this
     * instance's locateRunnable from it.
     */
    static final Handler handler = new Handler();
    @BindView(R.id.live_tracking_list)
    RecyclerView mListView;
    @BindView(R.id.live_tracking_street_view_container)
    LinearLayout mStreetViewContainer;
    @BindView(R.id.live_tracking_map)
    FrameLayout mMapContainer;
    @BindView(R.id.live_tracking_switch)
    SwitchCompat mSwitch;
    @BindView(R.id.live_tracking_time)
    TextView mTime;
    @BindView(R.id.live_tracking_altitude)
    TextView mAltitude;
    @BindView(R.id.live_tracking_speed)
    TextView mSpeed;
    @BindView(R.id.live_tracking_loader_container)
    RelativeLayout mLoader;
    @BindView(R.id.live_tracking_loader_status)
    TextView mLoaderStatus;
    @BindView(R.id.live_tracking_loader_title)
    TextView mLoaderTitle;
    @BindView(R.id.live_tracking_loader)
    AVLoadingIndicatorView mLoaderIndicator;
    /**
     * Four-minute countdown built in onCreate and started by the first history result received
     * while start is true.
     */
    CountDownTimer timer;
    private String TAG = "LiveTrackingFragment";
    private Scout scout;
    private LiveTrackingAdapter listAdapter;
    /**
     * Newest entry first. It is given to listAdapter in configureListView, and each change is
     * followed by notifyDataSetChanged, so it is changed in place rather than replaced.
     */
    private ArrayList<ScoutHistory> scoutHistories = new ArrayList<>();
    private StreetViewPanoramaOptions streetViewPanoramaOptions;
    private StreetViewPanoramaView mStreetViewPanoramaView;
    private GoogleMap googleMap;
    private View infoWindow;
    private StreetViewPanorama streetView;
    /**
     * Markers for the received entries, newest at index 0 and the previous one at index 1;
     * buildPolyLine, the info window adapter and the map click listener rely on this order.
     */
    private ArrayList<Marker> mapMarkers = new ArrayList<>();
    @NonNull
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private String STREETVIEW_BUNDLE = "STREETVIEW_BUNDLE";
    /**
     * True until a history result starts the timer; actionButtonPressed sets it again so the next
     * session restarts the countdown.
     */
    boolean start = true;
    private DecimalFormat decimalFormatter = new DecimalFormat("0.0");
    /**
     * The four bounds start outside the valid latitude and longitude ranges, so the first
     * updateLatLng overwrites all of them; a first point at (40.0, -75.0) makes top and bottom
     * 40.0 and left and right -75.0.
     */
    double topLat = -1000;
    double bottomLat = 1000;
    double leftLon = 1000;
    double rightLon = -1000;
    private Runnable locateRunnable;
    /**
     * Attempts sent in the current locate cycle, at most 10; handleLocationResponse also reads it
     * to decide when a 201 or 204 reply ends the wait.
     */
    private int locateCount = 0;
    /**
     * Set only by locateComplete and cleared by the timer's onFinish; while true, a resume goes
     * straight to history polling.
     */
    private boolean scoutLocated = false;
    /**
     * Cleared only when the countdown finishes, so after that a resume starts no new locate.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            scout = getArguments().getParcelable("scout");
        }
        configureTimer();
        streetViewPanoramaOptions = new StreetViewPanoramaOptions();
        streetViewPanoramaOptions.panningGesturesEnabled(true);
        streetViewPanoramaOptions.userNavigationEnabled(false);
        streetViewPanoramaOptions.zoomGesturesEnabled(true);
        streetViewPanoramaOptions.streetNamesEnabled(true);
        StreetViewPanoramaCamera camera =
                new StreetViewPanoramaCamera(0, 0, 0);
        streetViewPanoramaOptions.panoramaCamera(camera);
        mStreetViewPanoramaView = new StreetViewPanoramaView(getContext(),
                streetViewPanoramaOptions);
        // The panorama arrives asynchronously in onStreetViewPanoramaReady; updateUi uses the
        // stored panorama.
        mStreetViewPanoramaView.getStreetViewPanoramaAsync(this);

        Bundle streetViewBundle = null;
        if (savedInstanceState != null) {
            streetViewBundle = savedInstanceState.getBundle(STREETVIEW_BUNDLE);
        }
        // Receives the bundle saved under STREETVIEW_BUNDLE, or null when there is no saved state.
        mStreetViewPanoramaView.onCreate(streetViewBundle);
    }

    @Override
    public void onResume() {
        mStreetViewPanoramaView.onResume();
        // Starts tracking on every resume. Locating runs only while firstLoad is true and the
        // scout is not yet located; after that, resuming restarts history polling until the
        // countdown has finished.
        startLiveTracking();
        super.onResume();
    }

    @Override
    public void onPause() {
        mStreetViewPanoramaView.onPause();
        compositeDisposable.clear(); // cancel fetchScoutHistoryRx observation
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        mStreetViewPanoramaView.onDestroy();
        // Stops any pending locate attempt and the countdown, so neither touches views after the
        // fragment is destroyed.
        handler.removeCallbacks(locateRunnable);
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
        Log.d(TAG, "street view panorama ready: " + streetViewPanorama);
        this.streetView = streetViewPanorama;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_tracking_fragment, container, false);
        // Binding has to come before the configure calls below, because they all use the bound
        // views.
        ButterKnife.bind(this, view);

        // add Google street view to its container
        mStreetViewContainer.addView(mStreetViewPanoramaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // create/display Google MapView within "map" fragment
        configureGoogleMap();

        configureListView();

        configureSwitch();

        return view;
    }

    @OnClick(R.id.live_tracking_button)
    void actionButtonPressed() {
        Log.d(TAG, "actionButtonPressed");
        compositeDisposable.clear(); // cancel fetchScoutHistoryRx observation
        // Resetting clears both lists and the map together so the index-0 "newest" pairing between
        // scoutHistories and mapMarkers stays aligned. The bounds go back to their sentinels.
        scoutHistories.clear();
        mapMarkers.clear();
        topLat = -1000;
        bottomLat = 1000;
        leftLon = 1000;
        rightLon = -1000;
        listAdapter.notifyDataSetChanged();
        googleMap.clear();
        // Matches the 240000 ms length of the countdown.
        mTime.setText("4:00");
        mAltitude.setText("0.0 ft");
        mSpeed.setText("0.0 mph");
        timer.cancel();
        start = true;
        // Begins a fresh locate cycle whether or not the scout was located before.
        startLocateRunnable();
    }

    /**
     * Draws only the segment between the two newest markers. Since every new entry adds one
     * segment, the segments together trace the whole received path. With fewer than two markers
     * there is nothing to join.
     */
    private void buildPolyLine() {
        Log.d(TAG, "buildPolyline");
        if (mapMarkers.size() <= 1) return;
        PolylineOptions line = new PolylineOptions().width(3).color(Color.BLACK);
        LatLng oldLatLng = mapMarkers.get(1).getPosition();
        LatLng newLatLng = mapMarkers.get(0).getPosition();
        Log.d(TAG, "OLD LAT LNG: " + oldLatLng);
        Log.d(TAG, "NEW LAT LNG: " + newLatLng);
        line.add(oldLatLng, newLatLng);
        googleMap.addPolyline(line);
    }

    /**
     * Inflates the info window view once and puts the scout photo in it when a URI exists. The map
     * fragment is placed in the map container through the child fragment manager, and onMapReady
     * follows asynchronously.
     */
    private void configureGoogleMap() {
        Log.d(TAG, "configureGoogleMap");
        FragmentManager manager = getChildFragmentManager();
        infoWindow = getLayoutInflater().inflate(R.layout.live_tracking_marker, null);
        if (scout.getPhotoUri() != null) {
            Log.d(TAG, "SCOUT PHOTO EXISTS");
            ((CircleImageView) infoWindow.findViewById(R.id.live_tracking_marker_icon)).setImageURI(scout.getPhotoUri());
        } else Log.d(TAG, "SCOUT PHOTO DOES NOT EXIST");
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        mapFragment.getMapAsync(this);
        manager.beginTransaction().replace(
                R.id.live_tracking_map,
                mapFragment)
                .commit();
    }

    private void configureListView() {
        // create/display List View (scout history)
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(linearLayoutManager);
        mListView.addItemDecoration(new GradientDividerItemDecoration(getActivity()));
        listAdapter = new LiveTrackingAdapter(scoutHistories);
        mListView.setAdapter(listAdapter);
    }

    private void configureTimer() {
        Log.d(TAG, "configureTimer");
        // Ticks every 1000 ms. At 185000 ms left, minutes is 3 and seconds is 185 - 180 = 5, so
        // the "%d:0%d" format gives "3:05"; at 232000 ms the seconds are 52 and "%d:%d" gives
        // "3:52".
        timer = new CountDownTimer(240000, 1000) { // 4 minutes
            public void onTick(long millisUntilFinished) {
                Log.d(TAG, "TIMER TICK");
                long minutes = (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                long secondsAfterConversion = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                String time = String.format(Locale.getDefault(), (secondsAfterConversion >= 10) ? "%d:%d" : "%d:0%d", minutes, secondsAfterConversion);
                mTime.setText(time);
            }

            public void onFinish() {
                mTime.setText("done!");
                // Polling stops here, and the loader overlay is reused as a finished message with
                // its spinner hidden.
                compositeDisposable.clear(); // cancel fetchScoutHistoryRx observation
                mLoader.setVisibility(View.VISIBLE);
                mLoaderIndicator.setVisibility(View.GONE);
                mLoaderTitle.setText("Done!");
                mLoaderStatus.setText("Finished tracking your scout.");
                // Tracking is over, so a resume starts neither polling nor a new locate.
                scoutLocated = false;
                firstLoad = false;
            }
        };
    }

    /**
     * Builds a round 40 dp switch thumb from the scout photo; at density 1.5 that is ceil(60.0) =
     * 60 px per side.
     */
    private void configureSwitch() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int dpSize = (int) Math.ceil(metrics.density * 40);

        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), scout.getPhotoUri());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dpSize, dpSize, false);
            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), scaled);
            circularBitmapDrawable.setCircular(true);
            mSwitch.setThumbDrawable(circularBitmapDrawable);
        } catch (Exception e) {
            Log.d(TAG, "FAILED TO CREATE THUMB ICON!. FALLING BACK TO DEFAULT DRAWABLE");
            Bitmap bitmap = GeneralHelper.drawableToBitmap(ContextCompat.getDrawable(getActivity(), R.mipmap.ic_launcher));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dpSize, dpSize, false);
            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), scaled);
            circularBitmapDrawable.setCircular(true);
            mSwitch.setThumbDrawable(circularBitmapDrawable);
        }
    }

    /**
     * Ignores an entry whose record time equals one already in the list, so repeated polls that
     * return the same entry add nothing. New entries go to index 0 in the order received, and only
     * they reach updateUi.
     */
    private void filterHistory(ScoutHistory scoutHistory) {
        Log.d(TAG, "filterHistory: " + scoutHistory);
        // update scout history recycler view
        for (ScoutHistory history : scoutHistories) {
            if (history.getRecordTime().equals(scoutHistory.getRecordTime())) {
                Log.d(TAG, "history already exists");
                return;
            }
        }

        scoutHistories.add(0, scoutHistory);
        updateUi(scoutHistory);
    }

    @OnClick({R.id.live_tracking_back, R.id.live_tracking_back_container})
    void goBack() {
        Log.d(TAG, "goBack");
        getActivity().onBackPressed();
    }

    private void startLiveTracking() {
        if (scoutLocated) {
            // begin hitting server for scout history
            observeScoutHistory();
        } else if (firstLoad) {
            // start locating scout
            startLocateRunnable();
        }
    }

    /**
     * Removes this instance's previous runnable before replacing the field, so only one attempt
     * chain runs per instance, and resets the count.
     */
    private void startLocateRunnable() {
        handler.removeCallbacks(locateRunnable);
        locateCount = 0;
        mLoader.setVisibility(View.VISIBLE);
        mLoaderIndicator.setVisibility(View.VISIBLE);
        mLoaderTitle.setText("Loading");
        mLoaderStatus.setText("Locating your Scout.");
        locateRunnable = new Runnable() {
            @Override
            public void run() {
                // Each run sends one request and reposts the field, which refers to this same
                // runnable, 1 s later. The eleventh run posts nothing, so the chain stops after
                // ten requests unless locateComplete removes it first.
                if (locateCount < 10) { // max 10 attempts
                    locateCount++;
                    locateScout();
                    Log.d(TAG, "LOCATE COUNT");
                    handler.postDelayed(locateRunnable, 1000); // 1 second intervals
                }
            }
        };
        // The first attempt runs on the handler's next pass instead of after a delay.
        handler.post(locateRunnable);
    }

    /**
     * Requests are asynchronous, so locateCount here counts the attempts sent so far, not this
     * reply's attempt number.
     */
    private void handleLocationResponse(Response<okhttp3.ResponseBody> response) {
        // A response that arrives after the user has left is dropped.
        if (getActivity() == null) return;
        if (response != null) {
            switch (response.code()) {
                // A 200 reply is a failure only when its status is "responded_but_no_location";
                // any other status counts as located.
                case 200:
                    try {
                        JSONObject jsonResult = new JSONObject(response.body().string());
                        String status = jsonResult.getString("status");
                        Log.d(TAG, "STATUS: " + status);

                        if (status.equals("responded_but_no_location")) {
                            locateComplete(false);
                        } else {
                            locateComplete(true);
                        }

                    } catch (Exception e) {
                        Log.d(TAG, "Exception during handleLocationResponse");
                        e.printStackTrace();
                        locateComplete(true); // an unreadable 200 response still counts as located
                    }
                    break;
                // 201 and 204 mean keep waiting: the attempt chain continues, and only when ten
                // attempts have been sent does such a reply end in failure. For example, a 204 at
                // count 4 does nothing, while one at count 10 shows the error.
                case 201:
                case 204:
                    if (locateCount >= 10) {
                        locateComplete(false);
                    }
                    break;
                // Any other status code, and a null response from a failed call, ends locating
                // with the error message.
                default:
                    locateComplete(false);
                    break;
            }
        } else {
            locateComplete(false);
        }
    }

    /**
     * Every outcome removes pending attempts first, so no further locate requests are sent once
     * one reply decides the result.
     */
    private void locateComplete(boolean result) {
        handler.removeCallbacks(locateRunnable);
        scoutLocated = result;

        if (scoutLocated) {
            mLoader.setVisibility(View.GONE);
            // Located scouts go straight into history polling; startLiveTracking repeats this on
            // resume because scoutLocated stays true until the countdown finishes.
            observeScoutHistory();
        } else {
            mLoader.setVisibility(View.VISIBLE);
            mLoaderTitle.setText("Error!");
            mLoaderIndicator.setVisibility(View.GONE);
            mLoaderStatus.setText(R.string.unable_to_locate_scout);
        }
        Log.d(TAG, "LOCATE COMPLETE: " + scoutLocated);
    }


    private void locateScout() {
        // Sends the locate request for the scout and handles the server's response.
        Log.d(TAG, "LOCATING SCOUT: " + scout.getName());
        // The hosting activity must be a BaseTabBarActivity, which supplies the credentials and
        // the client used for the request.
        String username = ((BaseTabBarActivity) this.getActivity()).getUsername();
        String key = ((BaseTabBarActivity) this.getActivity()).getKey();
        ((BaseTabBarActivity) this.getActivity()).getClient().locateScout(String.valueOf(scout.getId()), username, key).enqueue(new Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
                handleLocationResponse(response);
            }

            @Override
            public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
                Log.d(TAG, "LOCATE RESPONSE FAILURE FOR SCOUT: " + scout.getName());
                // A transport failure is passed on as a null response, which
                // handleLocationResponse treats as a failed locate.
                handleLocationResponse(null);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            this.googleMap = googleMap;
            this.googleMap.getUiSettings().setRotateGesturesEnabled(false);
            this.googleMap.getUiSettings().setTiltGesturesEnabled(false);
            if (GeneralHelper.checkPermission(getActivity())) {
                this.googleMap.setMyLocationEnabled(true);
                this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
            // If the list already holds entries when the map becomes ready, the newest one is
            // passed to updateUi again.
            if (scoutHistories.size() > 0) {
                updateUi(scoutHistories.get(0));
            }
            // Both branches return the same inflated photo view, so every marker shows it. Because
            // getInfoWindow returns a view, the map does not use getInfoContents.
            this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    if (marker.getId().equals(mapMarkers.get(0).getId())) {
                        Log.d(TAG, "IDS ARE EQUAL");
                        return infoWindow;
                    } else {
                        Log.d(TAG, "IDS ARE NOT EQUAL");
                        return infoWindow;
                    }
                }

                @Override
                public View getInfoContents(Marker marker) {
                    Log.d(TAG, "getInfoContents");
                    return null;
                }
            });

            // A tap anywhere on the map reopens the info window of the newest marker, if there is
            // one.
            this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    Log.d(TAG, "ON CLICK");
                    if (mapMarkers.size() > 0) {
                        mapMarkers.get(0).showInfoWindow();
                    }
                }
            });
        }
    }

    private void observeScoutHistory() {
        // Fetching scout history data |
        // repeatWhen retrieves data every 10 sec |
        // retryWhen applies when a failure occurs | both are implemented using rx functionality with delay
        Log.d(TAG, "observeScoutHistory");
        // Asks for entries from two days before now in UTC, printed without a zone suffix, using
        // the same credentials as locateScout.
        String username = ((BaseTabBarActivity) this.getActivity()).getUsername();
        String key = ((BaseTabBarActivity) this.getActivity()).getKey();
        DateTime twoDaysAgo = new DateTime(DateTimeZone.UTC).minusDays(2);
        String timestamp = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").print(twoDaysAgo);
        // The subscription is held in compositeDisposable, so onPause, the action button and the
        // timer's onFinish all stop polling by clearing it. The map step takes only the first
        // object; an empty list throws, and retryWhen resubscribes 3 s after each error with no
        // limit on attempts. Results are delivered on the main thread, where the views are
        // updated.
        compositeDisposable.add(((BaseTabBarActivity) this.getActivity()).getClient().fetchScoutHistoryRx(String.valueOf(scout.getId()), username, key, 1, timestamp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> (response.getObjects().get(0)))
                .repeatWhen(completed -> completed.delay(10, TimeUnit.SECONDS))
                .retryWhen(attempts -> {
                    Log.d(TAG, "RE-TRYING CALLBACK");
                    return attempts.delay(3, TimeUnit.SECONDS);
                })
                .subscribe(scoutHistory -> {
                    Log.d(TAG, "GOT SCOUT HISTORY: " + String.valueOf(scoutHistory));
                    // Only the first result after start is set begins the countdown; later polls
                    // leave it running.
                    if (start) {
                        timer.start();
                        start = false;
                    }
                    filterHistory(scoutHistory);
                }, error -> {
                    Log.d(TAG, "ERROR DURING FETCH HISTORY RX");
                    error.printStackTrace();
                }));
    }

    @OnCheckedChanged(R.id.live_tracking_switch)
    void switchToggled(boolean isChecked) {
        if (isChecked) {
            mListView.setVisibility(View.VISIBLE);
            mMapContainer.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.GONE);
            mMapContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A second point (40.1, -75.2) after (40.0, -75.0) gives bottom 40.0, top 40.1, left -75.2 and
     * right -75.0.
     */
    private void updateLatLng(LatLng latLng) {
        // expand the bounds enclosing all marker positions
        if (latLng.latitude > topLat) topLat = latLng.latitude;
        if (latLng.latitude < bottomLat) bottomLat = latLng.latitude;
        if (latLng.longitude > rightLon) rightLon = latLng.longitude;
        if (latLng.longitude < leftLon) leftLon = latLng.longitude;
    }

    /**
     * Before the new marker is added, every existing marker, including the previous newest, gets a
     * tinted icon. The scout's color string must be one Color.parseColor accepts.
     */
    private void updateScoutMarkers(ScoutHistory history) {
        if (mapMarkers.size() > 0) {
            Drawable d = ContextCompat.getDrawable(getActivity(), R.drawable.live_tracking_marker_icon);
            d.setColorFilter(Color.parseColor(scout.getColor()), PorterDuff.Mode.SRC_IN);
            int value = 229;
            // change past marker opacity levels
            for (Marker m : mapMarkers) {
                // Alpha goes 229, 204, 179, 154, 129 and then stays at 104 from the sixth marker
                // on, because the step applies only while the value is above 125.
                d.setAlpha(value);
                if (value > 125) value -= 25;
                m.setIcon(BitmapDescriptorFactory.fromBitmap(GeneralHelper.drawableToBitmap(d)));
            }
        }

        // The newest marker gets a round bitmap with a 4 px border in the scout color, is centered
        // on its point, and is drawn above the older markers through its z-index of 1.
        GradientDrawable d2 = (GradientDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.scout_marker_icon_border);
        d2.setStroke(4, Color.parseColor(scout.getColor()));
        Bitmap bitmap = GeneralHelper.drawableToBitmap(d2);

        // create newest marker w/ info window
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(history.getLat(), history.getLng()))
                .zIndex(1)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(GeneralHelper.roundBitmap(bitmap))));
        // Index 0 is the newest, which buildPolyLine and the info window adapter expect.
        mapMarkers.add(0, marker);

        updateLatLng(marker.getPosition());
        marker.showInfoWindow();

        // center the marker in map if it is the only one
        if (mapMarkers.size() == 1) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(history.getLat(), history.getLng()))
                    .zoom(20)
                    .build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            // position camera around all markers
            LatLng southwest = new LatLng(bottomLat, leftLon);
            LatLng northeast = new LatLng(topLat, rightLon);
            LatLngBounds bounds = new LatLngBounds(southwest, northeast);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300));
        }
    }

    /**
     * Altitude is shown as received with " ft". The speed value is multiplied by the
     * meters-per-second to mph factor: 10.0 becomes 22.3694, shown as "22.4 mph".
     */
    private void updateUi(ScoutHistory history) {
        Log.d(TAG, "updateUi:" + history.getRecordTime());

        // update altitude text view
        String altitude = history.getAlt() + " ft";
        mAltitude.setText(altitude);

        // update speed text view
        double mph = history.getSpeed() * 2.23694;
        String speed = decimalFormatter.format(mph) + " mph";
        mSpeed.setText(speed);

        // update street view camera
        Log.d(TAG, "flipping view");
        // Keeps the current zoom and tilt, turns to the entry's heading at once with a zero
        // duration, then moves to the entry's position. It needs the panorama from
        // onStreetViewPanoramaReady.
        StreetViewPanoramaCamera currentCamera = streetView.getPanoramaCamera();
        StreetViewPanoramaCamera camera =
                new StreetViewPanoramaCamera.Builder(currentCamera)
                        .bearing(history.getHeading())
                        .build();
        streetView.animateTo(camera, 0);
        streetView.setPosition(new LatLng(history.getLat(), history.getLng()));

        // The markers must be updated before buildPolyLine, which joins the markers at indices 1
        // and 0.
        updateScoutMarkers(history);
        buildPolyLine();

        // reload recycler view
        Log.d(TAG, "RELOADING LIST ");
        listAdapter.notifyDataSetChanged();
    }
}
