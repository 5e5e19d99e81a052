/*
 * Shows one zone: a map with the zone drawn and framed, a list built from the zone and the host
 * activity's scout list, a back button and a countdown loader. The zone comes from the "zone"
 * parcelable argument in onCreate. onCreateView binds the views, then registers a layout observer,
 * the click handler, the map and the list adapter. The adapter gets this fragment as its listener,
 * through which it can reach showLoader, showZoneAddAlert and the other public methods. Picking
 * the delete cell asks for confirmation and then sends a delete request. On success the zone is
 * removed from the activity's list, the sibling lists are refreshed and the fragment is popped.
 */
package com.jalvovio.findmyscout.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;
import com.jalvovio.findmyscout.adapters.ZoneDetailListAdapter;
import com.jalvovio.findmyscout.data_models.Zone;
import com.jalvovio.findmyscout.interfaces.ApiSchematic;
import com.jalvovio.findmyscout.interfaces.OnBaseTabBarInteractionListener;
import com.jalvovio.findmyscout.interfaces.ZoneDetailInteractionListener;
import com.jalvovio.findmyscout.shared.GeneralHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ZoneDetailFragment extends Fragment implements OnMapReadyCallback,
        ZoneDetailInteractionListener {
    //View references
    private View rootView;
    @BindView(R.id.zone_detail_list_view)
    ListView mListView;
    @BindView(R.id.zone_detail_nav_button_left)
    TextView mNavButtonLeft;
    @BindView(R.id.zone_detail_loader_container)
    RelativeLayout mLoaderContainer;
    @BindView(R.id.zone_detail_loader_text)
    TextView mLoaderText;
    @BindView(R.id.zone_detail_constraint_layout)
    ConstraintLayout mRootView;

    //Class references
    private String TAG = "ZoneDetailFragment";
    private OnBaseTabBarInteractionListener interactionListener;
    private Zone zone;
    private ZoneDetailListAdapter listAdapter;
    private GoogleMap map;
    /**
     * Static, so it is shared by every instance of this fragment. showLoader clears all of its
     * pending callbacks and messages, including any countdown another instance may have posted.
     */
    static final android.os.Handler handler = new android.os.Handler();
    /**
     * Self-reposting countdown task created by showLoader. It is kept in a field so onDestroy can
     * remove it.
     */
    private Runnable loaderRunnable;
    /**
     * Seconds left in the loader countdown. showLoader resets it to 20.
     */
    int loaderCount = 20;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get passed zone from bundle
        Bundle bundle = getArguments();
        // The listener is attached before the zone is read; neither step depends on views, so both
        // can run before onCreateView.
        attachInterfaces();
        // Later code assumes a zone was passed: the list adapter, the map framing and the delete
        // request all read it.
        zone = bundle.getParcelable("zone");


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        //Initiate fragment layout
        Log.d(TAG, "ZoneDetailFragment");
        rootView = inflater.inflate(R.layout.zone_detail_fragment, container, false);
        ButterKnife.bind(this, rootView);   //Bind views

        // addObserver uses listAdapter, which is only assigned later in configureListView. That
        // order still works because the layout callback fires only after this view has been laid
        // out, after onCreateView returns.
        addObserver();  //Add ViewTree observer.  Will set adapter loading to false when layout completes
        configureClickListeners();  //Configure click listeners
        configureGoogleMap();   //Configure Google Map
        configureListView();    //Configure list view

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The handler is static, so a running loader countdown is removed with the fragment.
        handler.removeCallbacks(loaderRunnable);
        super.onDestroy();
    }

    //------------------------------------------------------------------------------
    //SETUP METHODS
    //------------------------------------------------------------------------------
    private void attachInterfaces() {
        //attach interface to class
        FragmentActivity activity = getActivity();
        try {
            // If the host is not a listener, the cast failure is only logged and
            // interactionListener stays null.
            interactionListener = (OnBaseTabBarInteractionListener) getActivity();
        } catch (ClassCastException e) {
            Log.d(TAG, "ERROR: " + activity.toString() + " must implement OnBaseTabBarInteractionListener");
            e.printStackTrace();
        }
    }

    //------------------------------------------------------------------------------
    //ON CLICK LISTENERS
    //------------------------------------------------------------------------------
    private void configureClickListeners() {
        mNavButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    //------------------------------------------------------------------------------
    //CONFIGURE GOOGLE MAP
    //------------------------------------------------------------------------------
    private void configureGoogleMap() {
        // The child fragment manager ties the map fragment to this fragment's lifecycle, so it
        // goes away with this screen.
        FragmentManager manager = getChildFragmentManager();
        SupportMapFragment fragment = SupportMapFragment.newInstance();
        // The map callback is registered before the commit. onMapReady runs once the map is ready,
        // and only then is the zone drawn.
        fragment.getMapAsync(this);
        manager.beginTransaction().replace(R.id.zone_detail_map_container, fragment).commit();
    }



    //------------------------------------------------------------------------------
    //Set up list view
    //------------------------------------------------------------------------------
    private void configureListView() {
        // Assumes the host is a BaseTabBarActivity. The adapter shares that activity's scoutList
        // instead of getting its own list.
        listAdapter = new ZoneDetailListAdapter(getActivity(), zone, ((BaseTabBarActivity)
                getActivity()).scoutList);
        // Gives the adapter a way to call back into this fragment, for example to start the loader
        // or show the zone-limit alert.
        listAdapter.interactionListener = this;
        mListView.setAdapter(listAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows are told apart by their view tag. Only the "delete_cell" tag triggers an
                // action, and other rows fall through the switch.
                String tag = (String) view.getTag();
                switch (tag) {
                    case "delete_cell":
                        displayDeleteConfirmation();    //display confirmation for delete
                        break;
                }

            }
        });
    }

    //------------------------------------------------------------------------------
    //DISPLAY DELETE CONFIRMATION
    //------------------------------------------------------------------------------
    private void displayDeleteConfirmation() {
        //build alert
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.confirm)); //set title
        builder.setMessage(getActivity().getString(R.string.delete_zone_rationale)); //set message
        // Only the positive button goes on to the network delete. Cancel just closes the dialog.
        builder.setPositiveButton(getActivity().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //delete
                deleteZone();
            }

        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();  //display alert
    }

    //------------------------------------------------------------------------------
    //DELETE ZONE
    //------------------------------------------------------------------------------
    private void deleteZone() {
        //delete zone from API
        ApiSchematic client = ((BaseTabBarActivity)getActivity()).getClient();
        String username = ((BaseTabBarActivity)getActivity()).getUsername();
        String token = ((BaseTabBarActivity)getActivity()).getKey();
        // The delete request sends the zone id together with the user name and key held by the
        // activity, so it only works while the activity keeps these.
        Call<ResponseBody> call = client.deleteZone(zone.getId(), username, token);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The try also covers errorBody().string(), which can throw while it reads the
                // body.
                try {
                    //If server responds with success
                    if (response.code() == 200 || response.code() == 204) {
                        //Remove zone from local zones list
                        ((BaseTabBarActivity)getActivity()).zonesList.remove(zone);

                        //Refresh zones and scouts list in ZonesFragment and ScoutDetailFragment
                        interactionListener.refreshZonesList(); //update list to reflect deletion
                        interactionListener.refreshScoutDetailList(); //refresh scout detail zones list
                        // The local list and the sibling screens are updated before the pop, so
                        // the screen shown next already reflects the deletion.
                        getActivity().onBackPressed();  //pop current state from fragment stack

                        //If server responds with an error
                    } else {
                        // A 401 asks the activity to show the sign-in screen. Every non-success
                        // code still falls through to the logging below.
                        if (response.code() == 401) {
                            //Sign out and display login screen
                            interactionListener.onFragmentInteraction(TAG,
                                    "SignInActivity", null);
                        }
                        Log.d(TAG, "Login Response Code: " + response.code());
                        Log.d(TAG, "Error Body: " + response.errorBody().string());
                    }
                } catch (Exception e) {
                    Log.d(TAG, "EXCEPTION DELETING ZONE");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    //------------------------------------------------------------------------------
    //ADD OBSERVER
    //------------------------------------------------------------------------------
    private void addObserver() {
        // The listener removes itself on its first callback, so each addObserver call clears the
        // adapter's loading state only once, on the next layout pass.
        Log.d(TAG, "ADDING OBSERVER");
        //Add layout listener to check when the layout has completed
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //Remove this listener
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Log.d(TAG, "ON GLOBAL LAYOUT");

                //Set loading false
                listAdapter.setLoadingFalse();
            }
        });
    }

    //------------------------------------------------------------------------------
    //HIDE LOADER SCREEN
    //------------------------------------------------------------------------------
    private void hideLoader() {
        Log.d(TAG, "HIDE LOADER");
        // The observer is registered before the container is hidden, so the layout pass caused by
        // the GONE change is the one that clears the adapter's loading state.
        addObserver();  //Add ViewTreeObserver
        mLoaderContainer.setVisibility(View.GONE);  //Hide loader container
    }

    //------------------------------------------------------------------------------------------
    //ON MAP READY
    //When Google Map is loaded and ready for configurations
    //------------------------------------------------------------------------------------------
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored in a field because the delayed task below draws on it a second later.
        map = googleMap;

        //TODO: Replace delay timer with listener
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may have gone back within the delay; then there is nothing to draw.
                if (getActivity() == null) return;
                GeneralHelper.buildZone((BaseTabBarActivity)getActivity(), map, zone);
                // The corners are passed as southwest (bottom-left) and northeast (top-right), and
                // the camera fits that box with 100 pixels of padding on each side.
                LatLngBounds latLngBounds = new LatLngBounds(zone.getLatLngBottomLeft(), zone.getLatLngTopRight());
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 100));
            }
        }, 1000);
    }

    //------------------------------------------------------------------------------------------
    //REFRESH SCOUTS LIST
    //------------------------------------------------------------------------------------------
    public void refreshList() {
        // Redraws the rows from the adapter's current data, for example after the activity's
        // shared scout list has changed.
        listAdapter.notifyDataSetChanged();
    }

    //------------------------------------------------------------------------------------------
    //SHOW LOADER
    //Show loading animation
    //------------------------------------------------------------------------------------------
    @Override
    public void showLoader() {
        Log.d(TAG, "showLoader");
        mLoaderContainer.setVisibility(View.VISIBLE);   //show loader container

        // Trace: the text first shows 20, and the immediate post lowers it to 19. Each later tick,
        // one second apart, lowers it by one, so it reaches 0 at about 19 s. The next tick takes
        // the else branch and hides the loader at about 20 s.
        final int seconds = 20;

        //Prepare handler
        handler.removeCallbacksAndMessages(null);
        loaderCount = seconds;
        mLoaderText.setText(String.valueOf(seconds));
        loaderRunnable = new Runnable() {
            @Override
            public void run() {
                if(loaderCount > 0) {
                    loaderCount--;
                    Log.d(TAG,"LOADER COUNT");
                    mLoaderText.setText(String.valueOf(loaderCount));
                    // The runnable posts itself again from its own field, so onDestroy's
                    // removeCallbacks(loaderRunnable) can stop the chain.
                    handler.postDelayed(loaderRunnable, 1000);
                } else {
                    Log.d(TAG, "HIDING LOADER FROM RUNNABLE");
                    hideLoader();
                }
            }
        };
        handler.post(loaderRunnable);
    }

    //------------------------------------------------------------------------------------------
    //SHOW ZONE ADD ALERT
    //Show alert when too many zones are active
    //------------------------------------------------------------------------------------------
    @Override
    public void showZoneAddAlert() {
        // The helper builds the dialog with the activity as its context, and it is shown at once.
        GeneralHelper.buildAlert("Error", "Too many active zones. If you want to " +
                "activate this zone, you'll need to deactivate another one.", getActivity()).show();
    }
}
