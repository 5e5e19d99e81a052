/*
 * Shows the user's scouts on a Google map with a toggleable list, keeps their positions refreshed,
 * and runs push-to-locate rounds. onStart fetches the scout list into the hosting
 * BaseTabBarActivity's shared scoutList. It then starts a 15-second cycle that fetches each
 * scout's recent history and the subscription status, plus a one-off zone fetch per scout. When a
 * cycle's history replies and the first-entry address lookup have both finished, the activity's
 * refreshScoutList is called; separately, notifyAdapterStateChanged redraws one marker per scout
 * with an info window keyed by scout id. Push-to-locate sends a locate request per scout, re-sends
 * while the server answers 201 or 204, and reports per-scout outcomes once every scout has one,
 * while a one-second ticker bounds the wait.
 */
package com.jalvovio.findmyscout.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appolica.interactiveinfowindow.InfoWindow;
import com.appolica.interactiveinfowindow.InfoWindowManager;
import com.appolica.interactiveinfowindow.fragment.MapInfoWindowFragment;
import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;
import com.jalvovio.findmyscout.adapters.ScoutListAdapter;
import com.jalvovio.findmyscout.data_models.FetchScoutHistoryResponse;
import com.jalvovio.findmyscout.data_models.FetchScoutsResponse;
import com.jalvovio.findmyscout.data_models.Scout;
import com.jalvovio.findmyscout.data_models.ScoutHistory;
import com.jalvovio.findmyscout.interfaces.ApiSchematic;
import com.jalvovio.findmyscout.interfaces.HomeFragmentInteractionListener;
import com.jalvovio.findmyscout.interfaces.OnBaseTabBarInteractionListener;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the map's ready callback and as the HomeFragmentInteractionListener handed to
 * ScoutListAdapter and to each ScoutMarkerFragment.
 */
public class HomeFragment extends Fragment implements OnMapReadyCallback, HomeFragmentInteractionListener {

    /**
     * Used both as the log tag and as the sender name passed to onFragmentInteraction.
     */
    private String TAG = "HomeFragment";
    /**
     * Set in onCreate from the host activity and left null if the cast fails; every later call
     * through it assumes it is set.
     */
    private OnBaseTabBarInteractionListener interactionListener;
    @BindView(R.id.home_live_tracking_button) View mLiveTrackingButton;
    @BindView(R.id.home_live_tracking_text) TextView mLiveTrackingText;
    @BindView(R.id.home_list_container) FrameLayout mListContainer;
    @BindView(R.id.home_list) ListView mListView;
    @BindView(R.id.home_nav_button_left) TextView mLeftNavButton;
    @BindView(R.id.home_nav_button_right) TextView mRightNavButton;
    @BindView(R.id.home_title) TextView mHomeTitle;
    @BindView(R.id.home_standard_map_button) RadioButton mStandardMapButton;
    @BindView(R.id.home_hybrid_map_button) RadioButton mHybridMapButton;
    @BindView(R.id.home_satellite_map_button) RadioButton mSatelliteMapButton;
    private ScoutListAdapter listAdapter;
    private GoogleMap map;
    private InfoWindowManager infoWindowManager;
    private View rootView;
    /**
     * Mirrors whether the list is showing; the left nav button adds a scout when true and locates
     * all scouts when false.
     */
    private boolean listVisible = false;
    /**
     * The camera is positioned only on the first redraw that has a ready map; later redraws leave
     * it where it is.
     */
    private boolean firstLoad = true;
    /**
     * This flag and buildListComplete must both be true before checkIfComplete refreshes; both
     * start true.
     */
    private boolean fetchAddressComplete = true;
    private boolean buildListComplete = true;
    /**
     * Static, so every instance of this class shares it; the history cycle, the push-to-locate
     * ticker and onDestroy's removeCallbacksAndMessages all act on this one handler.
     */
    final static Handler handler = new Handler();
    /**
     * Push-to-locate outcome per scout id: timeout, no_location, located or error. A repeated put
     * for the same id replaces the entry, so the size counts distinct scouts that have an outcome.
     */
    private HashMap<Integer, String> ptlMap = new HashMap<>();
    /**
     * Ticks of the one-second push-to-locate ticker, from 0 up to 60; a pending reply at 59 or
     * more is recorded as a timeout.
     */
    private int ptlCount = 0;
    /**
     * True while a round is running; only then does a 201 or 204 reply cause the locate request to
     * be sent again.
     */
    private boolean ptlLoading = false;
    private Runnable ptlRunnable;
    /**
     * The subscription alert currently on screen, kept so a newer one replaces it instead of
     * stacking on top.
     */
    private AlertDialog alertDialog;
    /**
     * The current 15-second refresh runnable, kept so a restart can remove its pending run.
     */
    private Runnable scoutHistoryRunnable;
    /**
     * Info window for each scout's marker, keyed by scout id; marker tags hold the same id.
     * Cleared and refilled on every redraw.
     */
    private HashMap<Integer, InfoWindow> scoutInfoWindowMap = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is already set by the time onCreate runs, so the listener cast can be done
        // here.
        attachInterfaces();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "HOME ON CREATE VIEW");
        rootView = inflater.inflate(R.layout.home_fragment, container, false);
        // Views must be bound before the configure calls, which all use them; configureGoogleMap
        // only requests the map, so map stays null until onMapReady.
        ButterKnife.bind(this,rootView);
        configureClickListeners();
        configureGoogleMap();
        configureListView();
        return rootView;
    }

    /**
     * Adds the fragment over the home content through the child fragment manager and pushes it on
     * the back stack under tag. Back then pops it with the slide-out animation, and
     * findFragmentByTag can locate it by the same tag.
     */
    private void addFragmentToMainContainer(Fragment fragment, String tag, Bundle args) {

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right, 0, 0, R.anim.slide_out_to_right);
        transaction.addToBackStack(tag);
        transaction.add(R.id.home_fragment_main_container,fragment,tag);
        // Arguments are attached before commit, which only schedules the transaction.
        fragment.setArguments(args);
        transaction.commit();
    }

    private void attachInterfaces() {

        FragmentActivity activity = getActivity();
        try {
            // A failed cast is logged and leaves interactionListener null.
            interactionListener = (OnBaseTabBarInteractionListener) getActivity();
        } catch (ClassCastException e) {
            Log.d(TAG, "ERROR: " + activity.toString() + " must implement " + "OnBaseTabBarInteractionListener");
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "ON RESUME");
    }

    /**
     * Adds one marker for scout at the given history point and builds its info window without
     * showing it; onMapReady's click listener toggles it. The icon is the marker drawable tinted
     * to the scout's color string through Color.parseColor, then rounded.
     */
    private void buildScoutMarker(Scout scout, ScoutHistory scoutHistory) {

        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.scout_marker_icon);
        drawable.setColorFilter(Color.parseColor(scout.getColor()), PorterDuff.Mode.SRC_IN);
        Bitmap scoutLocationMarkerBitmap = GeneralHelper.drawableToBitmap(drawable);

        InfoWindow.MarkerSpecification markerSpec = new InfoWindow.MarkerSpecification(0, 30);

        Marker marker = map.addMarker(new MarkerOptions()
                .position(new LatLng(scoutHistory.getLat(), scoutHistory.getLng()))
                .zIndex(1.0f)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(GeneralHelper.roundBitmap(scoutLocationMarkerBitmap)))
        );
        // The tag is the scout id boxed as an Integer, which is the key type of
        // scoutInfoWindowMap, so a marker click finds its window.
        marker.setTag(scout.getId());

        ScoutMarkerFragment fragment = new ScoutMarkerFragment();
        // The marker fragment gets this fragment as its listener through a field, not through its
        // arguments.
        fragment.homeInteractionListener = this;
        Bundle args = new Bundle();
        args.putParcelable("scout", scout);
        args.putParcelable("scoutHistory", scoutHistory);
        fragment.setArguments(args);

        InfoWindow infoWindow = new InfoWindow(marker, markerSpec, fragment);
        scoutInfoWindowMap.put(scout.getId(), infoWindow);
    }

    /**
     * Called when a cycle's history countdown ends and when an address lookup ends; whichever
     * finishes last triggers the refresh.
     */
    private void checkIfComplete() {
        if (fetchAddressComplete && buildListComplete) interactionListener.refreshScoutList();
    }

    private void configureClickListeners() {

        // The left button's meaning follows listVisible: add a scout while the list is shown,
        // otherwise start a push-to-locate round at once.
        mLeftNavButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        Log.d(TAG, "left button pressed");
                        if (listVisible) {
                            Log.d(TAG, "adding scout");
                            interactionListener.onFragmentInteraction(TAG, "AddScoutFragment", null);
                        } else
                            locateAllScouts();
                    }
                }
        );
        // Toggles on the container's actual visibility rather than on listVisible.
        mRightNavButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        Log.d(TAG, "right button pressed");
                        if (mListContainer.getVisibility() == View.GONE)
                            showScoutList();
                        else
                            hideScoutList();
                    }
                }
        );
        mStandardMapButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        Log.d(TAG, "standard button pressed");
                        // map is only set in onMapReady, so these buttons do nothing before the map
                        // has loaded.
                        if (map != null) map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                }
        );
        mSatelliteMapButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        Log.d(TAG, "satellite button pressed");
                        if (map != null) map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    }
                }
        );
        mHybridMapButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        Log.d(TAG, "hybrid button pressed");
                        if (map != null) map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    }
                }
        );
    }

    private void configureGoogleMap() {

        Log.d(TAG, "configureGoogleMap");
        // Checked to match the map's default normal type.
        mStandardMapButton.setChecked(true);
        // The map fragment must already be in the inflated layout; the cast and the
        // infoWindowManager call assume it is found.
        MapInfoWindowFragment mapFragment = (MapInfoWindowFragment) getChildFragmentManager().findFragmentById(R.id.home_map_container);
        infoWindowManager = mapFragment.infoWindowManager();
        // onMapReady runs later; until then map is null.
        mapFragment.getMapAsync(this);
    }

    private void configureListView() {

        // The adapter wraps the activity's scoutList itself, so fetchScouts clearing and refilling
        // that list changes what the list shows after notifyDataSetChanged.
        listAdapter = new ScoutListAdapter(((BaseTabBarActivity) getActivity()).scoutList, this, getActivity());
        mListView.setAdapter(listAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "item clicked");
                Bundle args = new Bundle();
                // position indexes the same scoutList that backs the adapter.
                args.putParcelable("scout", ((BaseTabBarActivity) getActivity()).scoutList.get(position));
                addFragmentToMainContainer(new ScoutDetailFragment(), "ScoutDetailFragment", args);
            }
        });
    }

    /**
     * Asks for confirmation before a push-to-locate round; Proceed starts locateAllScouts, and
     * Cancel only dismisses the dialog.
     */
    private void displayLocateScoutsAlert() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getActivity().getString(R.string.confirm));
        alertDialog.setMessage(getActivity().getString(R.string.locate_all_scouts_rationale));
        alertDialog.setPositiveButton(getActivity().getString(R.string.proceed), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                locateAllScouts();
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Passes the chosen sound to the open detail screen and has it check for unsaved changes; it
     * does nothing when no ScoutDetailFragment is on the stack.
     */
    @Override
    public void displayScoutDetailCancel(String notificationSound) {

        Log.d(TAG, "DISPLAY SCOUT DETAIL CANCEL");
        Fragment fragment = getChildFragmentManager().findFragmentByTag("ScoutDetailFragment");
        if (fragment != null) {
            ScoutDetailFragment scoutDetailFragment = (ScoutDetailFragment) fragment;
            scoutDetailFragment.setNotificationSound(notificationSound);
            scoutDetailFragment.checkIfDirty();
        }
    }

    @Override
    public void loadLiveTrackingFragment(Bundle args) {
        addFragmentToMainContainer(new LiveTrackingFragment(), "LiveTrackingFragment", args);
    }

    /**
     * Sends one history request per scout and stores each successful reply in the activity's
     * scoutHistoryMap under the scout id. querySize[0] counts down the replies still awaited; the
     * reply that brings it to zero or below marks the list built.
     */
    private void fetchScoutsHistory(final int[] querySize) {

        String username = ((BaseTabBarActivity) getActivity()).getUsername();
        String key = ((BaseTabBarActivity) getActivity()).getKey();
        // Only history from the last two days is asked for; the time is taken in UTC and printed
        // without a zone or milliseconds.
        DateTime dt = new DateTime(DateTimeZone.UTC).minusDays(2);
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");
        final String dateStr = fmt.print(dt);
        // Cleared before any request goes out, so checkIfComplete cannot refresh until a reply
        // brings the countdown to zero or below.
        buildListComplete = false;
        ApiSchematic apiClient = ((BaseTabBarActivity) getActivity()).getClient();
        Log.d(TAG, "USING DATE STRING: " + dateStr);

        // Replies arrive in any order, and each closes over its own scout.
        for (final Scout scout : ((BaseTabBarActivity) getActivity()).scoutList) {

            Log.d(TAG,"USING ID: " + scout.getId());
            Call<FetchScoutHistoryResponse> call = apiClient.fetchScoutHistory(String.valueOf(scout.getId()), username, key, 2500, dateStr);
            call.enqueue(new Callback<FetchScoutHistoryResponse>() {
                @Override
                public void onResponse(@NonNull Call<FetchScoutHistoryResponse> call, @NonNull Response<FetchScoutHistoryResponse> response) {

                    try {
                        if (response.code() == 200) {
                            FetchScoutHistoryResponse fetchScoutHistoryResponse = response.body();
                            Log.d(TAG, "fetch scout history success: " + " Size = " + fetchScoutHistoryResponse.getObjects().size());
                            ArrayList<ScoutHistory> historyList = new ArrayList<>();

                            for (int i = 0; i < fetchScoutHistoryResponse.getObjects().size(); i++) {
                                ScoutHistory history = fetchScoutHistoryResponse.getObjects().get(i);
                                // Every entry starts as unknown; only the first is looked up.
                                history.setAddress(getContext().getString(R.string.unknown));
                                // The first entry is also the one notifyAdapterStateChanged places
                                // the marker at. Its lookup runs in the background and clears
                                // fetchAddressComplete until it ends.
                                if (i == 0) {
                                    fetchAddressComplete = false; //Look up the address of the first entry in a background task
                                    fetchAddress(history);
                                }
                                historyList.add(history);
                            }
                            //Keep each scout's history keyed by the scout id
                            ((BaseTabBarActivity) getActivity()).scoutHistoryMap.put(scout.getId(), historyList);
                            // Example: with 3 scouts the array starts at {3}, and the third 200
                            // reply brings it to 0. Non-200 replies and failures do not count
                            // down.
                            querySize[0] -= 1;
                            if (querySize[0] <= 0) {
                                buildListComplete = true;
                                checkIfComplete();
                            }
                        } else {
                            // A 401 passes SignInActivity to the activity's onFragmentInteraction
                            // and stores no history for this scout.
                            if (response.code() == 401) {
                                interactionListener.onFragmentInteraction(TAG, "SignInActivity", null);
                            }
                            Log.d(TAG, "Fetch scout history response Code: " + response.code());
                            Log.d(TAG, "Error Body: " + response.errorBody().string());
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "EXCEPTION FETCHING SCOUTS");
                        e.printStackTrace();
                    }
                }

                // A network failure is dropped; it neither stores history nor counts down
                // querySize.
                @Override
                public void onFailure(@NonNull Call<FetchScoutHistoryResponse> call, @NonNull Throwable t) {
                }
            });
        }
    }

    /**
     * The Geocoder lookup can block on the network. onPostExecute runs back on the main thread,
     * where the completion flag and refresh are handled. The application context is taken here,
     * on the main thread, because the fragment may have no activity once the lookup runs.
     */
    private void fetchAddress(final ScoutHistory scoutHistory) {
        final Context context = getActivity().getApplicationContext();
        //Use Async Task so it doesn't block UI thread and freeze the app
        //Convert lat long to physical address
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // Geocoder works in the device's default locale, so the address line comes back in
                // that language where available.
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                List<Address> addresses;
                try {
                    // At most one result is asked for, and its first address line becomes the
                    // stored address.
                    addresses = geocoder.getFromLocation(scoutHistory.getLat(), scoutHistory.getLng(), 1);
                    // No match leaves the preset unknown address in place.
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        Log.d(TAG, "FOUND ADDRESS: " + address);
                        scoutHistory.setAddress(address.getAddressLine(0));
                    }
                } catch (IOException e) {
                    scoutHistory.setAddress(context.getString(R.string.unknown));
                    Log.d(TAG, "EXCEPTION GETTING ADDRESS FROM LAT LNG");
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Log.d(TAG, "post execute");
                // Runs after doInBackground returns, including after a caught IOException, so that
                // case does not leave the flag false.
                fetchAddressComplete = true;
                checkIfComplete();
            }

        }.execute();
    }

    /**
     * Called every cycle. A 200 body holding both message and url shows an alert whose Activate
     * button opens url in a browser. A body missing either key throws JSONException, which is read
     * as a valid subscription and shows nothing.
     */
    public void fetchSubscriptionStatus() {

        String username = ((BaseTabBarActivity) getActivity()).getUsername();
        String key = ((BaseTabBarActivity) getActivity()).getKey();
        ApiSchematic apiClient = ((BaseTabBarActivity) getActivity()).getClient();
        Call<ResponseBody> call = apiClient.fetchSubscriptionStatus(username, key);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        Log.d(TAG, "GOT SUBSCRIPTION RESPONSE: " + jsonObject.toString(4));
                        final String message = jsonObject.getString("message");
                        final String url = jsonObject.getString("url");
                        // An earlier alert is cancelled first, so repeated cycles replace the
                        // dialog instead of stacking dialogs.
                        if (alertDialog != null) {
                            alertDialog.cancel();
                            alertDialog = null;
                        }
                        alertDialog = GeneralHelper.buildAlert("Cannot show map data", message, getActivity())
                                .setPositiveButton("Activate", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(browserIntent);
                                    }
                                })
                                .show();
                    } else {
                        if (response.code() == 401) {
                            interactionListener.onFragmentInteraction(TAG, "SignInActivity", null);
                        }
                        Log.d(TAG, "Subscription response Code: " + response.code());
                        Log.d(TAG, "Error Body: " + response.errorBody().string());
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "Subscription is valid.  No message to display.");
                } catch (Exception e) {
                    Log.d(TAG, "EXCEPTION FETCHING SUBSCRIPTION STATUS");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Replaces the activity's scoutList in place with the server's scouts, then restarts the
     * refresh cycle and the zone fetch. The list is cleared only after a 200 reply, so a failed
     * call keeps the old list.
     */
    public void fetchScouts() {

        String username = ((BaseTabBarActivity) getActivity()).getUsername();
        String key = ((BaseTabBarActivity) getActivity()).getKey();
        ApiSchematic apiClient = ((BaseTabBarActivity) getActivity()).getClient();
        Call<FetchScoutsResponse> call = apiClient.fetchScouts(username, key);
        call.enqueue(new Callback<FetchScoutsResponse>() {
            @Override
            public void onResponse(@NonNull Call<FetchScoutsResponse> call, @NonNull Response<FetchScoutsResponse> response) {
                try {
                    if (response.code() == 200) {
                        FetchScoutsResponse scoutsResponse = response.body();
                        Log.d(TAG, "SCOUTS REPONSE: " + scoutsResponse);
                        Log.d(TAG, "TOTAL COUNT: " + scoutsResponse.getMeta().getTotalCount());
                        ((BaseTabBarActivity) getActivity()).scoutList.clear();
                        for (int i = 0; i < scoutsResponse.getObjects().size(); i++) {
                            FetchScoutsResponse.ScoutResponse scoutResponse = scoutsResponse.getObjects().get(i);
                            Scout scout = new Scout(scoutResponse.getAttrs(), scoutResponse.getId());
                            // Restores any saved photo before the scout joins the list.
                            loadImageFromLocalStorage(scout);
                            ((BaseTabBarActivity) getActivity()).scoutList.add(scout);
                        }
                        // Each call gets its own one-element array, so the two never share a
                        // counter.
                        startScoutHistoryRunnable(new int[]{scoutsResponse.getObjects().size()});
                        fetchZonesForScouts(new int[]{scoutsResponse.getObjects().size()});
                    } else {
                        if (response.code() == 401) {
                            interactionListener.onFragmentInteraction(TAG, "SignInActivity", null);
                        }
                        Log.d(TAG, "Fetch scouts response Code: " + response.code());
                        Log.d(TAG, "Error Body: " + response.errorBody().string());
                    }
                } catch (Exception e) {
                    Log.d(TAG, "EXCEPTION FETCHING SCOUTS");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<FetchScoutsResponse> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Runs on every start, so returning to this screen refetches scouts and, through fetchScouts,
     * restarts the 15-second cycle.
     */
    @Override
    public void onStart() {
        fetchScouts();
        super.onStart();
    }

    /**
     * Rebuilds the activity's scout-to-zone map. It clears the map, then for each scout adds the
     * id of every entry in the reply's objects array under that scout's id through
     * GeneralHelper.addZoneIdToDeviceMap. Replies for different scouts may arrive in any order.
     */
    private void fetchZonesForScouts(final int[] querySize) {

        ((BaseTabBarActivity) getActivity()).scoutIdToZoneIdMap.clear();
        ApiSchematic apiClient = ((BaseTabBarActivity) getActivity()).getClient();
        for (final Scout scout : ((BaseTabBarActivity) getActivity()).scoutList) {
            Call<ResponseBody> call = apiClient.fetchZonesForDevice(String.valueOf(scout.getId()), ((BaseTabBarActivity) getActivity()).getUsername(), ((BaseTabBarActivity) getActivity()).getKey());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        if (response.code() == 200) {

                            JSONObject responseBody = new JSONObject(response.body().string());
                            JSONArray objects = responseBody.getJSONArray("objects");
                            for (int i = 0; i < objects.length(); i++) {
                                int zoneId = objects.getJSONObject(i).getInt("id");
                                GeneralHelper.addZoneIdToDeviceMap(getActivity(), scout.getId(), zoneId);
                            }
                        } else {
                            if (response.code() == 401) {
                                interactionListener.onFragmentInteraction(TAG, "SignInActivity", null);
                            }
                            Log.d(TAG, "Fetch zones for device response Code: " + response.code());
                            Log.d(TAG, "Error Body: " + response.errorBody().string());
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "EXCEPTION FETCHING ZONES FOR DEVICE");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Records one scout's push-to-locate outcome or sends the request again. A 201 or 204 means no
     * answer yet: the request is re-sent at once while a round runs, and it becomes timeout once
     * the ticker reaches 59. A 200 reply's status gives no_location or located. Any other code, or
     * the null response passed on a failure, gives error.
     */
    private void handlePtlResponse(Scout scout, Response<ResponseBody> response) {

        // A response that arrives after the user has left finds no activity; it is dropped, and
        // the scout is not asked again.
        if (getActivity() == null) return;
        if (response != null) {
            int code = response.code();
            if (code == 201 || code == 204) {
                // The ticker runs once at once and then each second, so ptlCount reaches 59 about
                // 58 seconds into the round; a 201 at count 30 re-sends, and one at 59 records
                // timeout.
                if (ptlCount >= 59)
                    ptlMap.put(scout.getId(), "timeout");
                else {
                    // After stopPtlHandler clears ptlLoading, a pending 201 or 204 reply records
                    // nothing, so that scout gets no entry in ptlMap.
                    if (ptlLoading) {
                        locateScout(scout);
                    }
                }
            } else if (code == 200) {
                // Any status other than responded_but_no_location counts as located, and an
                // unreadable body also counts as located.
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    String status = jsonObject.getString("status");
                    Log.d(TAG, "STATUS: " + status);
                    if (status.equals("responded_but_no_location"))
                        ptlMap.put(scout.getId(), "no_location");
                    else
                        ptlMap.put(scout.getId(), "located");
                } catch (Exception e) {
                    Log.d(TAG, "Exception during handlePtlResponse");
                    e.printStackTrace();
                    ptlMap.put(scout.getId(), "located");
                }
            } else {
                if (code == 401) {
                    interactionListener.onFragmentInteraction(TAG, "SignInActivity", null);
                }
                ptlMap.put(scout.getId(), "error");
            }
        } else {
            ptlMap.put(scout.getId(), "error");
        }

        // The round ends when every listed scout has an entry. For example, with 3 scouts, the
        // third distinct id to get an outcome stops the ticker and reports the map.
        if (ptlMap.size() == ((BaseTabBarActivity) getActivity()).scoutList.size()) {
            Log.d(TAG, "GOT RESPONSE FROM ALL SCOUTS.  HIDING LOADER");
            handler.removeCallbacks(ptlRunnable);
            ptlLoading = false;
            interactionListener.updatePushToLocateStatus(ptlMap);
        }
    }

    /**
     * Returns to the map view: restores the map title and labels, and shows the live tracking
     * controls again.
     */
    public void hideScoutList() {

        mListContainer.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mHomeTitle.setText(getResources().getString(R.string.home_tab_title));
        mRightNavButton.setText(getResources().getString(R.string.home_list_tab_title));
        mLeftNavButton.setText(getResources().getString(R.string.locate_label));
        listVisible = false;
        mLiveTrackingButton.setVisibility(View.VISIBLE);
        mLiveTrackingText.setVisibility(View.VISIBLE);
    }

    private void loadImageFromLocalStorage(Scout scout) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Photos are saved in the default shared preferences under the scout id as text; for
        // example, scout 12 uses key "12". A missing key leaves the photo unset.
        String loadedImageUri = prefs.getString(String.valueOf(scout.getId()), null);
        if (loadedImageUri != null) {

            Log.d(TAG, "LOADING IMAGE FROM DEFAULTS: " + loadedImageUri);
            scout.setPhotoUri(Uri.parse(loadedImageUri));
        } else
            Log.d(TAG, "LOADING IMAGE IS NULL");
        //If the user never selected an image the returned string will be null
    }

    @Override
    public void loadNotificationSoundsFragment(Bundle args) {
        addFragmentToMainContainer(new NotificationSoundFragment(), "NotificationSoundFragment", args);
    }

    /**
     * args must carry a Scout under the key scout. The scout's info window is hidden before the
     * history screen is added.
     */
    @Override
    public void loadScoutHistoryFragment(Bundle args) {

        Scout scout = args.getParcelable("scout");
        infoWindowManager.hide(scoutInfoWindowMap.get(scout.getId()));
        addFragmentToMainContainer(new ScoutHistoryFragment(), "ScoutHistoryFragment", args);
    }

    /**
     * Starts a round: it resets the ticker and ptlMap, shows the loader through the activity, and
     * sends one locate request per scout.
     */
    private void locateAllScouts() {

        Log.d(TAG, "LOCATING ALL SCOUTS");
        startPushToLocateRunnable();
        showPushToLocateLoader();
        // Set before any request goes out; Retrofit delivers replies later on the main thread, so
        // no reply sees it still false.
        ptlLoading = true;
        for (final Scout scout : ((BaseTabBarActivity) getActivity()).scoutList) {
            locateScout(scout);
        }
        // With no scouts no response will come, so the round ends here.
        if (((BaseTabBarActivity) getActivity()).scoutList.isEmpty()) {
            stopPtlHandler();
            interactionListener.updatePushToLocateStatus(ptlMap);
        }
    }

    /**
     * Both a reply and a network failure go to handlePtlResponse, the failure as a null response,
     * so each request ends in an outcome or a re-send.
     */
    private void locateScout(final Scout scout) {
        Log.d(TAG, "LOCATING SCOUT: " + scout.getName());
        String username = ((BaseTabBarActivity) getActivity()).getUsername();
        String key = ((BaseTabBarActivity) getActivity()).getKey();
        ApiSchematic apiClient = ((BaseTabBarActivity) getActivity()).getClient();
        Call<ResponseBody> call = apiClient.locateScout(String.valueOf(scout.getId()), username, key);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                handlePtlResponse(scout, response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "LOCATE RESPONSE FAILURE FOR SCOUT: " + scout.getName());
                handlePtlResponse(scout, null);
            }
        });
    }

    /**
     * Redraws the map from the activity's data. It adds one marker per scout at the first entry of
     * its history, skipping scouts without entries, while collecting those points for the first
     * camera move. When map is null nothing runs, not even the adapter notify.
     */
    public void notifyAdapterStateChanged() {

        if (map != null) { //The map may not be ready yet when the adapter is notified, ex. initial scout list call
            // clear removes every marker and shape, so old windows are dropped with them and the
            // zones are drawn again below.
            map.clear();
            scoutInfoWindowMap.clear();
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            int scoutHistoryCount = 0;
            for (Scout scout : ((BaseTabBarActivity) getActivity()).scoutList) {
                ArrayList<ScoutHistory> scoutHistoryList = ((BaseTabBarActivity) getActivity()).scoutHistoryMap.get(scout.getId());
                if (scoutHistoryList != null && scoutHistoryList.size() > 0) {
                    scoutHistoryCount = scoutHistoryCount + 1;
                    ScoutHistory scoutHistory = scoutHistoryList.get(0);

                    boundsBuilder.include(new LatLng(scoutHistory.getLat(), scoutHistory.getLng()));
                    Log.d(TAG, "ORIGINAL POSITION: " + new LatLng(scoutHistory.getLat(), scoutHistory.getLng()));
                    buildScoutMarker(scout, scoutHistory);
                }
            }
            GeneralHelper.buildAllZones((BaseTabBarActivity) getActivity(), map);
            // Positioned once; later redraws keep the user's view.
            if (firstLoad) {
                positionCamera(boundsBuilder, scoutHistoryCount);
                firstLoad = false;
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapReady");
        map = googleMap;
        // The my-location dot is enabled only if GeneralHelper.checkPermission passes, with the
        // built-in location button hidden.
        if (GeneralHelper.checkPermission(getActivity())) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(false);
        }
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers without a tag are ignored. Returning true consumes every marker click,
                // so the map shows no default info window and does not move the camera.
                if (marker.getTag() != null) {
                    infoWindowManager.toggle(scoutInfoWindowMap.get(marker.getTag()));
                }
                return true;
            }
        });
    }

    /**
     * Removes every pending runnable on the static handler, which stops the history cycle and the
     * ticker; because the handler is shared, this also drops runnables posted by any other
     * instance.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Chooses the first camera move from the number of scouts drawn. With 0 it never builds the
     * bounds, because an empty LatLngBounds builder cannot build.
     */
    private void positionCamera(LatLngBounds.Builder boundsBuilder, int scoutHistoryCount) {

        switch (scoutHistoryCount) {
            // Centers on the activity's last known location at zoom 12, or leaves the camera alone
            // when there is none.
            case 0:
                Log.d(TAG, "positioning at current location");
                Location currentLocation = interactionListener.getLastLocation();
                if (currentLocation != null) {
                    CameraPosition currentPosition = new CameraPosition.Builder()
                            .target(
                                    new com.google.android.gms.maps.model.LatLng(
                                            currentLocation.getLatitude(),
                                            currentLocation.getLongitude()
                                    )
                            )
                            .zoom(12)
                            .build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(currentPosition));
                }
                break;
            // With one point the bounds' center is that point, shown at zoom 18.
            case 1:
                Log.d(TAG, "positioning at center");
                CameraPosition centerCameraPosition = new CameraPosition.Builder()
                        .target(boundsBuilder.build().getCenter())
                        .zoom(18)
                        .build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(centerCameraPosition));
                break;
            // With two or more points, fits them all with 100 pixels of padding.
            default:
                Log.d(TAG, "positioning at bounds");
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100));
        }
    }

    /**
     * Delegates to the host activity, which owns the loader.
     */
    public void showPushToLocateLoader() {
        interactionListener.showPushToLocateLoader();
    }

    /**
     * Also bound by ButterKnife to the live tracking button, which this method hides and
     * hideScoutList shows again.
     */
    @OnClick(R.id.home_live_tracking_button)
    public void showScoutList() {

        mListContainer.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
        mHomeTitle.setText(getResources().getString(R.string.home_list_tab_title));
        mRightNavButton.setText(getResources().getString(R.string.map_label));
        mLeftNavButton.setText(getResources().getString(R.string.add_scout));
        listVisible = true;
        mLiveTrackingButton.setVisibility(View.GONE);
        mLiveTrackingText.setVisibility(View.GONE);
    }

    /**
     * Resets state for a new round and starts the ticker that ptlCount counts.
     */
    private void startPushToLocateRunnable() {

        ptlMap.clear();
        // The old ticker is removed before being replaced, so two tickers never double-count.
        handler.removeCallbacks(ptlRunnable);
        ptlCount = 0;
        ptlRunnable = new Runnable() {
            public void run() {
                // Re-posts itself every second until the count reaches 60, after which it stops
                // without being removed.
                if (ptlCount < 60) {
                    ptlCount++;
                    Log.d(TAG, "PTL COUNT");
                    handler.postDelayed(ptlRunnable, 1000);
                }
            }
        };
        handler.post(ptlRunnable);
    }

    /**
     * Restarts the 15-second refresh. If a cycle already exists, its pending run is removed from
     * the shared handler, so two cycles never run side by side; a push-to-locate ticker keeps
     * running.
     */
    private void startScoutHistoryRunnable(final int[] querySize) {

        if (scoutHistoryRunnable != null) {
            handler.removeCallbacks(scoutHistoryRunnable);
            scoutHistoryRunnable = null;
        }
        scoutHistoryRunnable = new Runnable() {
            public void run() {
                Log.d(TAG, "FETCHING SCOUT HISTORY");
                // The same querySize array reaches every run and is not reset. After the first
                // cycle counts it down to zero, each later successful reply finds it at or below
                // zero and marks the list built.
                fetchScoutsHistory(querySize);
                fetchSubscriptionStatus();
                // Re-posted right after the requests are sent, without waiting for replies.
                handler.postDelayed(this, 15000); //Fetch scout data every 15 seconds
            }
        };
        handler.post(scoutHistoryRunnable);
    }

    /**
     * Ends the round without reporting; clearing ptlLoading also stops pending 201 or 204 replies
     * from re-sending.
     */
    public void stopPtlHandler() {
        handler.removeCallbacks(ptlRunnable);
        ptlLoading = false;
    }
}
