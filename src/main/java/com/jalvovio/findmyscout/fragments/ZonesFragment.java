package com.jalvovio.findmyscout.fragments;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;
import com.jalvovio.findmyscout.adapters.ZonesListAdapter;
import com.jalvovio.findmyscout.data_models.FetchZoneResponse;
import com.jalvovio.findmyscout.data_models.Zone;
import com.jalvovio.findmyscout.interfaces.OnBaseTabBarInteractionListener;
import com.jalvovio.findmyscout.shared.GeneralHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Fragment for showing map of all zones
// List view of all zones can be toggled on
public class ZonesFragment extends Fragment implements OnMapReadyCallback {

    // Debugging
    private String TAG = "ZonesFragment";

    // UI
    @BindView(R.id.zones_nav_button_left) TextView mLeftNavButton;
    @BindView(R.id.zones_nav_button_right) TextView mRightNavButton;
    @BindView(R.id.zones_standard_map_button) RadioButton mStandardMapButton;
    @BindView(R.id.zones_satellite_map_button) RadioButton mSatelliteMapButton;
    @BindView(R.id.zones_hybrid_map_button) RadioButton mHybridMapButton;
    @BindView(R.id.zones_list) ListView mListView;
    @BindView(R.id.zones_list_container) RelativeLayout mListContainer;
    @BindView(R.id.zones_title) TextView mZonesTitle;

    // Google Maps
    private GoogleMap map;

    // Listeners
    private OnBaseTabBarInteractionListener interactionListener;

    // Data
    private ZonesListAdapter listAdapter;

    // Map bounds
    private double topLat = -1000;
    /**
     * The bounds start inverted (bottom above top, left east of right) so the first zone passed to
     * updateLatLngBounds always replaces all four values.
     */
    private double bottomLat = 1000;
    private double leftLon = 1000;
    private double rightLon = -1000;
    /**
     * Ensures the camera is moved to the zone bounds only on the first redraw that has a map;
     * later refreshes leave the user's pan and zoom alone.
     */
    private boolean firstLoad = true;

    // Geocoder
    private int addressCount = 0;

    // Views
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, after the fragment is attached, so getActivity() is non-null here; if
        // the cast fails, interactionListener stays null and the nav button and 401 handling will
        // throw.
        attachInterfaces();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.zones_fragment, container, false);
        ButterKnife.bind(this, rootView);

        // setup stuff
        configureClickListeners();
        // Must run after ButterKnife.bind, since it checks mStandardMapButton.
        configureGoogleMap();
        configureListView();

        // fetch zones
        fetchZones();

        return rootView;
    }

    // connect interface listeners
    private void attachInterfaces() {
        FragmentActivity activity = getActivity();
        try {
            interactionListener = (OnBaseTabBarInteractionListener) getActivity();
        } catch (ClassCastException e) {
            Log.d(TAG, "ERROR: " + activity.toString()+ " must implement OnBaseTabBarInteractionListener");
            e.printStackTrace();
        }
    }

    // configure map buttons/listview toggle
    private void configureClickListeners() {

        mLeftNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "left button pressed");
                // Tab Bar activity show AddZoneFragment
                interactionListener.onFragmentInteraction("ZonesFragment", "AddZoneFragment", null);
            }
        });

        mRightNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "right button pressed");
                // toggle whether zones list visible or not
                if (mListContainer.getVisibility() == View.GONE) {
                    showZonesList();
                } else {
                    hideZonesList();
                }
            }
        });

        mStandardMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "standard button pressed");
                // map is only set in onMapReady, so a map type button does nothing before the map
                // has loaded.
                if (map != null) map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        });

        mSatelliteMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "satellite button pressed");
                if (map != null) map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        });

        mHybridMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "hybrid button pressed");
                if (map != null) map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
        });
    }

    // show a map to draw zones on
    private void configureGoogleMap() {

        Log.d(TAG, "configureGoogleMap");

        FragmentManager fm = getChildFragmentManager();

        // init in standard mode
        mStandardMapButton.setChecked(true);

        // set zone map
        SupportMapFragment fragment = SupportMapFragment.newInstance();
        // The callback is registered before the transaction commits; onMapReady arrives later on
        // the main thread, so map may still be null when fetchZones completes.
        fragment.getMapAsync(this);
        fm.beginTransaction().replace(R.id.zones_map_container, fragment).commit();
    }

    private void configureListView() {

        // Create the adapter to convert the array to views
        listAdapter = new ZonesListAdapter(((BaseTabBarActivity)getActivity()).zonesList);

        // Attach the adapter to a ListView
        mListView.setAdapter(listAdapter);

        // set listener
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "item clicked");

                Bundle bundle = new Bundle();
                // Reads the same list the adapter wraps, so position indexes the row that was
                // tapped.
                bundle.putParcelable("zone", ((BaseTabBarActivity)getActivity()).zonesList.get(position));

                // add zone detail fragment
                ZoneDetailFragment fragment = new ZoneDetailFragment();
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_from_right, 0, 0, R.anim.slide_out_to_right);
                transaction.addToBackStack("ZoneDetailFragment");
                // Uses the child manager so the detail view lives inside this fragment, and the
                // back stack entry lets Back pop it with the reverse slide animation.
                transaction.replace(R.id.zones_fragment_main_container, fragment, "ZoneDetailFragment");
                // Arguments are set before commit, which is enough because the fragment is not
                // created until the transaction executes.
                fragment.setArguments(bundle);
                transaction.commit();
            }
        });
    }

    // gets the address of the zone from coordinates
    private void fetchAddress(final Zone zone) {

        // Taken on the main thread: once the user has left, the fragment has no activity while the
        // lookup runs.
        final Context context = getActivity().getApplicationContext();
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Runs off the main thread because Geocoder.getFromLocation blocks on a network
                // lookup. Uses the bottom-right corner as the zone's address point.
                Geocoder geoCoder = new Geocoder(
                        context, Locale.getDefault());

                try {
                    List<Address> addresses = geoCoder.getFromLocation (
                            zone.getLatLngBottomRight().latitude,
                            zone.getLatLngBottomRight().longitude,
                            1); // max number of results
                    if (addresses != null && addresses.size() > 0 ) {
                        Address address = addresses.get(0);
                        zone.setAddress(address.getAddressLine(0));
                    } else {
                        // An empty result and any exception both store the "unknown" string, so
                        // every zone ends up with a non-null address.
                        zone.setAddress(context.getString(R.string.unknown));
                    }

                } catch (Exception e) {
                    zone.setAddress(context.getString(R.string.unknown));
                    Log.d(TAG, "EXCEPTION GETTING ADDRESS FROM LAT LNG");
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the main thread, so addressCount is only ever changed
                // there and needs no locking.
                super.onPostExecute(aVoid);

                Log.d(TAG, "post execute");

                // decrement adress count
                addressCount--;

                // once all addresses fetched, refresh zones list
                if (addressCount <= 0) {
                    Log.d(TAG, "REFRESHING ZONES LIST");
                    // addressCount starts at the number of non-mobile zones and drops once per
                    // geocoded zone, so with three of them it goes 3, 2, 1, 0 and refreshes on the
                    // last one. Mobile zones are not looked up and not counted.
                    interactionListener.refreshZonesList();
                }
            }
        };
        task.execute();
    }

    private void fetchZones() {

        // Specify parameters
        HashMap<String, Object> params = new HashMap<>();
        // This map is never passed to the call; the limit actually sent is the literal 200 below.
        params.put("limit", 100);

        // Make call
        Call<FetchZoneResponse> call = ((BaseTabBarActivity)getActivity())
                .getClient()
                .fetchZones(((BaseTabBarActivity) getActivity()).getUsername(),
                        ((BaseTabBarActivity) getActivity()).getKey(), 200);

        call.enqueue(new Callback<FetchZoneResponse>() {
            @Override
            public void onResponse(Call<FetchZoneResponse> call, Response<FetchZoneResponse> response) {

                try {

                    // Only a 200 status is parsed; every other code falls through to the logging
                    // branch.
                    if (response.code() == 200) {

                        FetchZoneResponse r = response.body();

                        Log.d(TAG, "ZONES REPONSE: " + r);
                        Log.d(TAG, "TOTAL COUNT: " + r.getMeta().getTotalCount());


                        // clear zones list
                        ((BaseTabBarActivity)getActivity()).zonesList.clear();

                        // initialize address counter; each non-mobile zone below adds one
                        addressCount = 0;

                        // add zones to list
                        for (int i = 0; i < r.getObjects().size(); i++) {

                            // Parse zone
                            Zone zone = r.getObjects().get(i);
                            Log.d(TAG, "ZONE ON DEVICE ID: " + zone.getOnDeviceId());

                            // If non mobile zone, add it to the list
                            if (zone.getOnDeviceId() == 0) {

                                // parse lat/lngs from coords string
                                zone.createLatLngFromDefinition();

                                // update map bounds
                                updateLatLngBounds(zone);

                                // fetch address of lat/lng
                                addressCount++;
                                fetchAddress(zone);

                                ((BaseTabBarActivity) getActivity()).zonesList.add(zone);
                            }
                        }

                        // draw all geofences on map
                        notifyAdapterStateChanged();
                    } else {

                        // check if token has expired
                        if (response.code() == 401) {
                            // go back to sign in activity and prompt login again
                            interactionListener.onFragmentInteraction(TAG, "SignInActivity", null);
                        }

                        Log.d(TAG, "Fetch Zones Response Code: " + response.code());
                        // errorBody() is only populated for non-2xx responses, which is the case
                        // in this branch.
                        Log.d(TAG, "Error Body: " + response.errorBody().string());
                    }

                } catch (Exception e) {
                    Log.d(TAG, "EXCEPTION FETCHING ZONES");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<FetchZoneResponse> call, Throwable t) {

            }
        });
    }

    public void hideZonesList() {
        mListContainer.setVisibility(View.GONE);
        mZonesTitle.setText(getResources().getString(R.string.zones_tab_title));
        mRightNavButton.setText(getResources().getString(R.string.list_label));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapReady");
        map = googleMap;
    }

    public void showZonesList() {

        mListContainer.setVisibility(View.VISIBLE);
        mZonesTitle.setText(getResources().getString(R.string.zones_list_tab_title));
        mRightNavButton.setText(getResources().getString(R.string.map_label));
    }

    public void notifyAdapterStateChanged() {

        // update map
        if (map != null) {

            // clear map
            map.clear();

            // build all zones
            GeneralHelper.buildAllZones((BaseTabBarActivity)getActivity(), map);

            // When no zone has been added, the bounds are still inverted (bottom 1000, top -1000);
            // top is pushed just above bottom so the LatLngBounds constructor, which needs south
            // <= north, accepts them.
            if (bottomLat > topLat) {
                Log.d(TAG, "Fixing main bounds!");
                Log.d(TAG, "Original bottomLat: " + bottomLat);
                Log.d(TAG, "Original topLat: " + topLat);
                topLat = bottomLat + 0.00000000000001;
            }

            // bounds
            LatLngBounds bounds = new LatLngBounds(new LatLng(bottomLat, leftLon), new LatLng(topLat, rightLon));

            // If first load, move map to bounds; with no zone in them (left still east of right)
            // the camera stays where it is
            if (firstLoad && leftLon <= rightLon) {
                Log.d(TAG, "MOVING TO NEW BOUNDS");
                // 100 is padding in pixels. Because of firstLoad, this only happens if the map was
                // ready by the time zones arrived.
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                firstLoad = false;
            }
        }

        // update listview
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Grows the overall bounds to include this zone. Top and left come from the top-left corner,
     * bottom from the bottom-left and right from the top-right. Longitudes are compared as plain
     * numbers, so zones straddling the 180° meridian give an overly wide box.
     */
    private void updateLatLngBounds(Zone z) {

        // lat bounds
        if (z.getLatLngTopLeft().latitude > topLat) {
            topLat = z.getLatLngTopLeft().latitude;
        }
        if (z.getLatLngBottomLeft().latitude < bottomLat) {
            bottomLat = z.getLatLngBottomLeft().latitude;
        }

        // lng bounds
        if (z.getLatLngTopLeft().longitude < leftLon) {
            leftLon = z.getLatLngTopLeft().longitude;
        }
        if (z.getLatLngTopRight().longitude > rightLon) {
            rightLon = z.getLatLngTopRight().longitude;
        }

    }
}
