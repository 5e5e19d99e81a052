/*
 * Lets the user frame a rectangle over a Google Map and save it on the server as a named zone.
 * onCreateView binds the views, wires the buttons and starts loading the map asynchronously; the
 * map field stays null until onMapReady stores it. The right nav button opens a name dialog, and
 * Save runs createZone, which projects the draw view's corners to coordinates. addZoneToDatabase
 * then posts the zone and, on success, adds it to the host's zone list, refreshes the other lists
 * and leaves the screen. A place search started here returns through onActivityResult and moves
 * the camera.
 */
package com.jalvovio.findmyscout.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;
import com.jalvovio.findmyscout.data_models.Zone;
import com.jalvovio.findmyscout.interfaces.OnBaseTabBarInteractionListener;
import com.jalvovio.findmyscout.shared.Constants;
import com.jalvovio.findmyscout.shared.GeneralHelper;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnMapReadyCallback so configureGoogleMap can pass this fragment to getMapAsync and
 * receive the map in onMapReady.
 */
public class AddZoneFragment extends Fragment implements OnMapReadyCallback{
    private String TAG = "AddZoneFragment";
    private View rootView;
    /**
     * Null until onMapReady runs; createZone and onActivityResult call it without a check, so they
     * need the map to have loaded.
     */
    private GoogleMap map;
    /**
     * Host activity cast to the listener in onCreate; it stays null if the host does not implement
     * the interface.
     */
    private OnBaseTabBarInteractionListener interactionListener;
    // UI BINDINGS
    @BindView(R.id.add_zone_nav_button_left) RelativeLayout mLeftNavButton;
    @BindView(R.id.add_zone_nav_button_right) TextView mRightNavButton;
    @BindView(R.id.add_zone_standard_map_button) RadioButton mStandardMapButton;
    @BindView(R.id.add_zone_satellite_map_button) RadioButton mSatelliteMapButton;
    @BindView(R.id.add_zone_hybrid_map_button) RadioButton mHybridMapButton;
    @BindView(R.id.search_address_button) Button mSearchAddressButton;
    /**
     * Overlay whose four corner points give the rectangle that createZone turns into a zone.
     */
    @BindView(R.id.draw_view) DrawView mDrawView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, when getActivity already returns the attached host, so the listener is
        // set before any view or network callback uses it.
        attachInterfaces();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_zone_fragment, container, false);
        // Binding must come before the two configure calls, which dereference the bound fields.
        ButterKnife.bind(this, rootView);
        configureClickListeners();
        configureGoogleMap();
        // Raises the draw view to the top of its parent's child order, so it is drawn over its
        // siblings.
        mDrawView.bringToFront();
        return rootView;
    }

    private void attachInterfaces() {
        FragmentActivity activity = getActivity();
        try {
            // A host of the wrong type throws ClassCastException here; it is caught and logged,
            // and interactionListener is left null.
            interactionListener = (OnBaseTabBarInteractionListener) getActivity();
        }catch (ClassCastException e) {
            Log.d(TAG, "ERROR: " + activity.toString() + " must implement OnBaseTabBarInteractionListener");
            e.printStackTrace();
        }
    }

    /**
     * Sends the zone to the server and keeps it locally only on an HTTP 200 reply; the zone's id
     * comes from that reply.
     */
    private void addZoneToDatabase(final Zone zone) {
        // create zone definition
        double[][] definition = {{zone.getLatLngTopLeft().longitude, zone.getLatLngTopLeft().latitude},
                {zone.getLatLngBottomRight().longitude, zone.getLatLngBottomRight().latitude}};
        // create new zone
        HashMap<String, Object> options = new HashMap<>();
        {
            // Each definition row is a longitude, latitude pair in that order, for example a
            // top-left corner at latitude 40.0, longitude -74.0 becomes {-74.0, 40.0}, followed by
            // the bottom-right pair.
            options.put("definition", definition);
            // Only the name comes from the zone; the description, mode and shape are fixed values
            // sent with every zone.
            options.put("description", "");
            options.put("mode", "Both");
            options.put("name", zone.getName());
            options.put("shape", "CCXRect");
        }
        // get necessary API data
        String username = ((BaseTabBarActivity) getActivity()).getUsername();
        // The host must be a BaseTabBarActivity for these casts to succeed; username and key go
        // with the request.
        String key = ((BaseTabBarActivity) getActivity()).getKey();
        // add to api
        ((BaseTabBarActivity) getActivity()).getClient().addZone(username, key, options).enqueue(new Callback<ResponseBody>() {
            // Retrofit delivers this callback on the Android main thread, so the UI work and list
            // changes below run there.
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        // The body is read once as a string and parsed; if the "created" field is
                        // missing, JSONException is caught below and the zone is neither added nor
                        // the screen closed.
                        JSONObject jsonResponse = new JSONObject(response.body().string());
                        zone.setId(jsonResponse.getInt("created"));
                        ((BaseTabBarActivity) getActivity()).zonesList.add(zone);
                        // The zone joins the host's shared zonesList before the refreshes, so the
                        // refreshed lists can include it.
                        interactionListener.refreshZonesList();
                        interactionListener.refreshScoutList();
                        interactionListener.refreshScoutDetailList();
                        // The screen closes only after a successful save.
                        getActivity().onBackPressed();
                    } else{
                        // A 401 sends the user to sign in; every non-200 reply, 401 included, is
                        // then logged and shows the duplicate-name toast.
                        if(response.code() == 401 ) interactionListener.onFragmentInteraction(TAG, "SignInActivity", null);
                        Log.d(TAG, "Login Response Code: " + response.code());
                        Log.d(TAG, "Error Body: " + response.errorBody().string());
                        Toast.makeText(getActivity(), "A Zone with that name already exists!", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e) {
                    // Any exception raised while handling the reply is logged and dropped, and the
                    // screen stays open.
                    Log.d(TAG, "Eception getting data from response");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is only logged; the dialog has already closed, so the user can
                // tap the right button again to retry.
                Log.d(TAG, "FAILURE ADDING ZONE");
            }
        });
    }

    /**
     * Wires each bound control; it must run after ButterKnife.bind because it dereferences the
     * bound fields.
     */
    private void configureClickListeners() {
        // LEFT NAV BUTTON
        mLeftNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "left button pressed");
                getActivity().onBackPressed();
            }
        });
        // RIGHT NAV BUTTON
        mRightNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "right button pressed");
                // Saving starts with the name prompt; the rectangle is read only once a valid name
                // is confirmed.
                addZoneName();
            }
        });
        // STANDARD MAP BUTTON
        mStandardMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "standard button pressed");
                // map is set only in onMapReady, so a map-type button does nothing before the map
                // loads.
                if (map != null) map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        });
        // SATELLITE MAP BUTTON
        mSatelliteMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "satellite button pressed");
                if (map != null) map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        });
        // HYBRID MAP BUTTON
        mHybridMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "hybrid button pressed");
                if (map != null) map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
        });

        // START GOOGLE SEARCH BAR
        mSearchAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "search button pressed");
                try {
                    // The request code here must match the check in onActivityResult.
                    Intent intent =
                            new PlaceAutocomplete
                                    .IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                    .build(getActivity());
                    // Started from the fragment rather than the activity, so the result is
                    // delivered to this fragment's onActivityResult.
                    startActivityForResult(intent, Constants.PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (Exception e) {
                    // Building the intent throws if Google Play services is missing or needs
                    // repair; the failure is only logged and no search opens.
                    Log.d(TAG, "unable to start google places intent");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a dialog with a single-line text field; Save validates the name and passes it to
     * createZone, and Cancel just closes the dialog.
     */
    private void addZoneName() {
        // Options to save zone name
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Please enter a zone name");

        final EditText input = new EditText(getActivity());

        // Specify the type of input expected;
        input.setInputType(InputType.TYPE_CLASS_TEXT );
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the empty string and a single space are rejected; a name such as two spaces
                // or " a" is passed on unchanged.
                String zoneName = input.getText().toString();
                // do not save if invalid input
                if (zoneName.equals("") || zoneName.equals(" ")) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.invalid_zone_name), Toast.LENGTH_SHORT).show();
                }else {
                    createZone(zoneName);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Reads the four corners of the draw view, offsets each by margin pixels and projects them
     * through the current camera to coordinates, then builds the zone from the top-left and
     * bottom-right results.
     */
    private void createZone(String zoneName) {
        int margin = 15;
        // get new zone coordinates
        Point topLeft = new Point(mDrawView.getTopLeftPoint());
        // Each corner is copied before shifting, so the draw view's own points stay untouched; the
        // shift is 15 pixels right and down, so a top-left of (100, 200) becomes (115, 215).
        topLeft.set(topLeft.x + margin, topLeft.y + margin);
        Point topRight = new Point(mDrawView.getTopRightPoint());
        topRight.set(topRight.x + margin, topRight.y + margin);
        Point bottomRight = new Point(mDrawView.getBottomRightPoint());
        bottomRight.set(bottomRight.x + margin, bottomRight.y + margin);
        Point bottomLeft = new Point(mDrawView.getBottomLeftPoint());
        bottomLeft.set(bottomLeft.x + margin, bottomLeft.y + margin);

        // fromScreenLocation returns the LatLng under a pixel at the current camera, so the saved
        // zone depends on where the map is panned and zoomed when Save is tapped.
        LatLng topLeftLatlng = map.getProjection().fromScreenLocation(topLeft);
        LatLng topRightLatlng = map.getProjection().fromScreenLocation(topRight);
        LatLng bottomRightLatlng = map.getProjection().fromScreenLocation(bottomRight);
        LatLng bottomLeftLatlng = map.getProjection().fromScreenLocation(bottomLeft);
        Point newCenter = new Point(mDrawView.getBottomRightPoint());
        newCenter.set(newCenter.x+margin, newCenter.y+margin);
        LatLng newCenterLatLng = map.getProjection().fromScreenLocation(newCenter);
        // create zone object
        Zone tempZone = new Zone(zoneName, topLeftLatlng.latitude, topLeftLatlng.longitude, bottomRightLatlng.latitude, bottomRightLatlng.longitude);
        // Called before addZoneToDatabase, which reads getLatLngTopLeft and getLatLngBottomRight
        // from this zone.
        tempZone.createLatLngFromDefinition();
        addZoneToDatabase(tempZone);
    }

    /**
     * Checks the standard button to match the map's default normal type, then creates a map
     * fragment and registers this fragment for onMapReady. The map fragment goes into the
     * container through the child fragment manager, so it is managed with this fragment.
     */
    private void configureGoogleMap() {
        Log.d(TAG, "configureGoogleMap");
        FragmentManager fm = getChildFragmentManager();
        mStandardMapButton.setChecked(true);
        // create map
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // Registering before the commit is fine; the callback arrives only once the map fragment
        // has set up its map.
        mapFragment.getMapAsync(this);
        fm.beginTransaction().replace(R.id.add_zone_map_container, mapFragment).commit();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // initial configurations
        Log.d(TAG, "onMapReady");

        // Storing the map here enables the map-type buttons, createZone and the camera moves after
        // a place search.
        map = googleMap;
        // Rotation and tilt are disabled so the map stays north-up and flat, which keeps the
        // screen axes aligned with longitude and latitude and makes the drawn rectangle a
        // latitude-longitude box.
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        // The location layer and camera move happen only with permission; without it the camera
        // stays at the map's default position.
        if (GeneralHelper.checkPermission(getActivity())) {
            map.setMyLocationEnabled(true);
            // The user's location dot is shown, but the built-in button that recenters on it is
            // hidden.
            map.getUiSettings().setMyLocationButtonEnabled(false);
            Location userLocation = interactionListener.getLastLocation();
            // With no last known location the camera is left where it is.
            if (userLocation != null) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()))
                        .zoom(15.0f)
                        .build();
                // Jumps without animation to zoom 15 centred on the user.
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult in fragment");
        // Only results for the place search request are handled; results with any other request
        // code are just logged.
        if (requestCode == Constants.PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                // Animates to the chosen place at the same zoom 15 used for the user's location.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 15.0f));
                Log.d(TAG, "Place: " + place.getName());
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                // TODO: Handle the error.
                Log.d(TAG, "Result Error: " + status);

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The user canceled the operation.
                Log.d(TAG, "Place Picker Canceled");
            }
        } else {
            Log.d(TAG, "requestCode: " + requestCode);
        }
    }
}
