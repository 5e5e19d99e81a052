/*
 * Shows one scout passed in as the "scout" argument and lets the user edit, save or delete it,
 * keeping a snapshot of its editable fields so edits can be detected and undone. The list adapter
 * calls back into this fragment through the ScoutDetailFragmentInteractionListener methods.
 * checkIfDirty compares the scout with the snapshot and switches the nav buttons into cancel/save
 * mode. Save sends the fields through BackendHelper.updateScout, while restoreStartingProperties
 * puts the snapshot back if save was never pressed. The camera path checks permission, launches a
 * capture activity and stores the returned photo uri in default shared preferences under the
 * scout's id.
 */
package com.jalvovio.findmyscout.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;
import com.jalvovio.findmyscout.adapters.ScoutDetailOreoListAdapter;
import com.jalvovio.findmyscout.data_models.Scout;
import com.jalvovio.findmyscout.interfaces.ApiSchematic;
import com.jalvovio.findmyscout.interfaces.HomeFragmentInteractionListener;
import com.jalvovio.findmyscout.interfaces.OnBaseTabBarInteractionListener;
import com.jalvovio.findmyscout.interfaces.ScoutDetailFragmentInteractionListener;
import com.jalvovio.findmyscout.shared.BackendHelper;
import com.jalvovio.findmyscout.shared.Constants;
import com.jalvovio.findmyscout.shared.GeneralHelper;
import com.desmond.squarecamera.CameraActivity;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScoutDetailFragment extends Fragment implements ScoutDetailFragmentInteractionListener {

    private String TAG = "ScoutDetailFragment";
    private View rootView;
    private Scout scout;
    private HomeFragmentInteractionListener homeInteractionListener;
    private OnBaseTabBarInteractionListener activityInteractionListener;
    private ScoutDetailOreoListAdapter listAdapter;
    @BindView(R.id.scout_detail_list_view) ListView mListView;
    @BindView(R.id.scout_detail_nav_button_left) TextView mBackButton;
    @BindView(R.id.scout_detail_nav_button_right) TextView mSaveButton;
    @BindView(R.id.scout_detail_loader_container) RelativeLayout mLoaderContainer;
    @BindView(R.id.scout_detail_loader_text) TextView mLoaderText;
    /**
     * Set once by displayCancel so the button swap happens a single time; no shown code sets it
     * back to false.
     */
    private boolean changed = false;
    /**
     * Set by the save button; once true, restoreStartingProperties leaves the scout's edited
     * values in place.
     */
    private boolean saved = false;
    /**
     * Holds the values of name, rate, color, marker and sound taken in onCreate. Rate and marker
     * are stored as boxed Integers and read back with (int), so a missing key would throw a
     * NullPointerException on unboxing.
     */
    private HashMap<String, Object> startingProperties = new HashMap<>();
    // MARK - Loader
    private int loaderCount = 0;
    /**
     * Static, so one Handler is shared by every instance of this fragment, bound to the looper of
     * the thread that initialises the class. The removeCallbacksAndMessages(null) call in
     * showLoader therefore clears pending loader ticks from any instance.
     */
    final static Handler handler = new Handler();
    /**
     * Kept in a field because the runnable reposts itself by this reference on each tick.
     */
    private Runnable loaderRunnable;
    // MARK - String
    private String newNotificationSound;

    public ScoutDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs after the fragment is attached, so getActivity is available for the casts.
        // The scout is then read from the arguments and snapshotted before any edit can happen,
        // which makes the snapshot reflect the scout as it was passed in.
        attachInterfaces();

        // Get scout info
        scout = getArguments().getParcelable("scout");
        // Save the scout's starting properties
        saveStartingProperties();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.scout_detail_fragment, container, false);
        // Views must be bound before the configure calls below, since they touch mListView and the
        // nav buttons.
        ButterKnife.bind(this, rootView);

        configureClickListeners();
        configureListView();
        configureCamera();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Both casts share one try block, so a ClassCastException on the activity cast also skips
     * assigning homeInteractionListener. The exception is only logged, leaving the listeners null.
     * The parent fragment must be a HomeFragment, or null, for the second cast to succeed.
     */
    private void attachInterfaces() {
        FragmentActivity activity = getActivity();
        try {
            activityInteractionListener = (OnBaseTabBarInteractionListener) getActivity();
            homeInteractionListener = (HomeFragment) getParentFragment();
        }
        catch (ClassCastException e) {
            Log.d(TAG, "ERROR: " + activity.toString() + " must implement OnBaseTabBarInteractionListener");
            e.printStackTrace();
        }
    }

    private void configureClickListeners() {

        // Back (close) button
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen through the activity's normal back handling, the same path a
                // system back press takes.
                getActivity().onBackPressed();
            }
        });

        // Save button
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mark as saved
                saved = true;
                // The sound is copied into the scout only on save, and only if a new one was
                // picked. Until then it lives only in newNotificationSound, so
                // restoreStartingProperties can put the old one back.
                if (newNotificationSound != null) {
                    scout.setSound(newNotificationSound);
                }
                // Send request
                BackendHelper.updateScout(getActivity(),
                             scout.getId(),
                             createUpdateParameters(),
                             true,
                              false,
                             true);
            }
        });
    }

    @Override
    public void checkIfDirty() {
        // Runs after an edit and checks every field rather than stopping at the first difference,
        // logging each dirty one. Name and color are compared with equals on the current value, so
        // a null current name or color would throw. Sound counts as dirty as soon as any new sound
        // was picked, even one equal to the old sound. For example, a snapshot rate of 5 against a
        // current rate of 10 marks the scout dirty and calls displayCancel. Nothing here switches
        // the buttons back when the values match again.
        boolean isDirty = false;
        // Check name
        if (!scout.getName().equals(startingProperties.get("name"))) {
            Log.d(TAG, "NAME IS DIRTY");
            isDirty = true;
        }
        // Check rate
        if (scout.getRate() != (int) startingProperties.get("rate")) {
            Log.d(TAG, "RATE IS DIRTY");
            isDirty = true;
        }
        // Check color
        if (!scout.getColor().equals(startingProperties.get("color"))) {
            Log.d(TAG, "COLOR IS DIRTY: " + scout.getColor());
            isDirty = true;
        }
        // Check marker
        if (scout.getMarker() != (int) startingProperties.get("marker")) {
            Log.d(TAG, "MARKER IS DIRTY");
            isDirty = true;
        }
        // Check sounds
        if (newNotificationSound != null) {
            Log.d(TAG, "SOUND IS DIRTY: " + newNotificationSound);
            isDirty = true;
        }

        if (isDirty) {
            displayCancel();
        }
    }

    private void configureListView() {
        // The host activity must be a BaseTabBarActivity; its zonesList is handed to the adapter
        // along with the scout.
        listAdapter = new ScoutDetailOreoListAdapter(scout, ((BaseTabBarActivity)getActivity()).zonesList);
        // Gives the adapter a way to call back into this fragment's interaction methods.
        listAdapter.interactionListener = this;
        // Set adapter
        mListView.setAdapter(listAdapter);
        // Assign interaction listeners
        mListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Cells are identified by a String tag on their view. A null tag makes the
                        // switch throw a NullPointerException, and any other tag value is ignored.
                        String cellId = (String) view.getTag();
                        switch (cellId) {
                            /* Notifcation sound */
                            case "notification_cell":
                                Log.d(TAG, "NOTIFICATION CELL CLICKED: " + scout.getSound());
                                // Prepare intent
                                Bundle notificationArgs = new Bundle();
                                // The same scout object is handed to the home fragment, which
                                // opens the notification sounds screen.
                                notificationArgs.putParcelable("scout", scout);
                                // Fire to home fragment
                                homeInteractionListener.loadNotificationSoundsFragment(notificationArgs);
                                break;
                            /* Delete */
                            case "delete_cell":
                                displayDeleteConfirmation();
                                break;
                        }
                    }
                }
        );
    }

    /**
     * Builds the body for the update request. Name, rate, color and marker are always sent, while
     * sound is added only when a new one was picked. For example, with no new sound the map has
     * four keys; after picking one it has five.
     */
    private HashMap<String, Object> createUpdateParameters() {
        // Create params
        HashMap<String, Object> updateParameters = new HashMap<>();
        updateParameters.put("name", scout.getName());
        updateParameters.put("rate", scout.getRate());
        updateParameters.put("color", scout.getColor());
        updateParameters.put("marker", scout.getMarker());
        if (newNotificationSound != null) {
            Log.d(TAG, "ADDING PARAMETER: " + newNotificationSound);
            updateParameters.put("sound", newNotificationSound);
        }

        return updateParameters;
    }

    /* MARK - Renew/Delete */

    private void deleteNotifcationChannel(Scout scout) {
        // Notification channels exist only from API 26 (Oreo). The channel id is the scout id as a
        // string, so id 42 removes channel "42".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getActivity().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // Delete channel
            nm.deleteNotificationChannel("" + scout.getId());
        }
    }

    /**
     * Deletion only starts from the positive button; the negative button just cancels the dialog
     * without sending a request.
     */
    private void displayDeleteConfirmation() {
        // Build confirmation dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.confirm));
        builder.setMessage(getActivity().getString(R.string.delete_scout_rationale));
        builder.setPositiveButton(getActivity().getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Send request
                        deleteScout();
                    }
                });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Finish building dialog
        AlertDialog dialog = builder.create();
        // Display dialog
        dialog.show();
    }

    /**
     * The API client, username and key all come from the host activity, which must be a
     * BaseTabBarActivity.
     */
    private void deleteScout() {
        Log.d(TAG, "deleteScout");
        ApiSchematic client = ((BaseTabBarActivity) getActivity()).getClient();
        String username = ((BaseTabBarActivity) getActivity()).getUsername();
        String key = ((BaseTabBarActivity) getActivity()).getKey();

        Call<ResponseBody> call = client.deleteScout(scout.getId(), username, key);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A 200 or 204 counts as success. In that case the notification channel is
                // removed, the scout is removed from the activity's scoutList, the list is
                // refreshed and the screen is closed, in that order. Any other code shows an error
                // toast. Reading errorBody().string() can throw an IOException, which the catch
                // block logs along with any other exception.
                try {
                    /* Successfully deleted scout */
                    if (response.code() == 200 || response.code() == 204) {
                        // Delete notification channel
                        deleteNotifcationChannel(scout);
                        // Remove from scout list
                        ((BaseTabBarActivity) getActivity()).scoutList.remove(scout);

                        // Refresh list
                        activityInteractionListener.refreshScoutList();
                        // Go back
                        getActivity().onBackPressed();
                    }
                    /* General error */
                    else {
                        // Unauthorized -> send user to sign in
                        if (response.code() == 401) {
                            // A 401 also asks the activity to open the sign-in screen. Execution
                            // then continues to the logging and error toast below.
                            activityInteractionListener.onFragmentInteraction(TAG,
                                    "SignInActivity",
                                    null);
                        }

                        Log.d(TAG, "Login Response Code: " + response.code());
                        Log.d(TAG, "Error Body: " + response.errorBody().string());
                        Toast.makeText(getActivity(), "Error deleting scout", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e) {
                    Log.d(TAG, "EXCEPTION DELETING SCOUT");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network-level failures only show a toast; the scout stays on screen and in the
                // list.
                Toast.makeText(getActivity(), "Error deleting scout", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /* MARK - Save */

    private void displayCancel() {
        Log.d(TAG, "displayCancel");
        // The back button becomes "cancel" and the save button appears only on the first call;
        // later calls do nothing.
        if (!changed) {
            // Back button
            Log.d(TAG, "changing back button text");
            mBackButton.setText(getActivity().getString(R.string.cancel));
            // Display save button
            Log.d(TAG, "showing save button");
            mSaveButton.setVisibility(View.VISIBLE);
            // Mark as changed
            changed = true;
        }
    }

    /* MARK - Loader */

    private void hideLoader() {
        // Called when the loader countdown reaches zero.
        mLoaderContainer.setVisibility(View.GONE);
    }

    /* MARK - Activity Results */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return early, before the super call.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Camera photo captured
        if (requestCode == 51) {
            // Get the photo uri from the intent
            Uri photoUri = data.getData();
            // Request code 51 matches the one used in startCameraActivity. data.getData() is
            // assumed non-null here. The uri is set on the scout, persisted under the scout id,
            // and the list is redrawn so the new photo shows.
            Log.d(TAG, "PHOTO URI: " + photoUri);
            Log.d(TAG, "PHOTO URL: " + photoUri.toString());
            // Set the scout's photo path
            scout.setPhotoUri(photoUri);
            // Save to defaults
            savePhotoUriToLocalStorage(photoUri);
            // Update list adapter
            listAdapter.notifyDataSetChanged();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /* MARK - Permissions */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "ON REQUEST PERMISSION IN FRAGMENT");
        // CAMERA_PERMISSION_REQUEST is the code passed to requestPermissions in
        // requestCameraPermission. An empty grantResults array, as on a cancelled request, is
        // treated as a denial, and a denial is only logged.
        switch (requestCode) {
            case Constants.CAMERA_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    startCameraActivity();
                } else {
                    // If permission was denied
                    Log.d(TAG, "PERMISSION DENIED GO BACK AND SHOW TOAST");
                }
                return;
            }
        }
    }

    /* MARK - Interactions */

    public void refreshList() {
        Log.d(TAG, "REFRESHING SCOUT DETAIL");
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Takes one of three paths: open the camera directly if permission is already granted; show a
     * rationale dialog first if the system says one is due; otherwise request permission straight
     * away. The last two paths continue in onRequestPermissionsResult.
     */
    public void requestCameraPermission() {

        Log.d(TAG, "requesting camera permissions");

        // Check if the Camera permission has been granted
        if (ContextCompat.checkSelfPermission(getActivity(),
                                              Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is missing and must be requested
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

                // Inform user
                Log.d(TAG, "NEED CAMERA PERMISSION RATIONALE");
                // Build alert
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                // Set rationale
                alert.setMessage(getActivity().getString(R.string.camera_permissions));
                // Declare request on press
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Using the fragment's requestPermissions routes the answer to this
                        // fragment's onRequestPermissionsResult rather than only to the
                        // activity's.
                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                Constants.CAMERA_PERMISSION_REQUEST);
                    }
                });
                // Finish building alert
                AlertDialog camera_permission = alert.create();
                // Show rationale dialog to user
                camera_permission.show();
            }
            // Permission has not yet been requested
            else {
                // Request permission
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        Constants.CAMERA_PERMISSION_REQUEST);
            }
        } else {
            // Permission is already available, start loading camera
            startCameraActivity();
        }
    }

    /**
     * Reverts all five snapshot fields, sound included, unless save was pressed. For example, if
     * the name was changed from "A" to "B" and the user leaves without saving, the name becomes
     * "A" again.
     */
    public void restoreStartingProperties() {
        if (!saved) {
            scout.setName((String) startingProperties.get("name"));
            scout.setRate((int) startingProperties.get("rate"));
            scout.setColor((String) startingProperties.get("color"));
            scout.setMarker((int) startingProperties.get("marker"));
            scout.setSound((String) startingProperties.get("sound"));
        }
    }

    /**
     * Stores the uri under the scout id as a string, so scout 7 is stored under key "7". apply
     * writes asynchronously and does not report failure.
     */
    private void savePhotoUriToLocalStorage(Uri uri) {
        Log.d(TAG, "SAVING PHOTO TO DEFAULTS: " + uri);

        // Modify shared preferences editor
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = defaults.edit();

        // Bundle and save data in defaults
        editor.putString(String.valueOf(scout.getId()), uri.toString());

        // Apply editor changes
        editor.apply();
    }

    /**
     * Taken once, in onCreate. Later calls to checkIfDirty and restoreStartingProperties read
     * these exact keys.
     */
    private void saveStartingProperties() {
        // Get starting state
        startingProperties.put("name", scout.getName());
        startingProperties.put("rate", scout.getRate());
        startingProperties.put("color", scout.getColor());
        startingProperties.put("marker", scout.getMarker());
        startingProperties.put("sound", scout.getSound());

        // Debug
        Log.d(TAG, "STARTING NAME: " + scout.getName());
        Log.d(TAG, "STARTING RATE: " + scout.getRate());
        Log.d(TAG, "STARTING COLOR: " + scout.getColor());
        Log.d(TAG, "STARTING MARKER: " + scout.getMarker());
        Log.d(TAG, "STARTING SOUND: " + scout.getSound());
    }

    /**
     * Only records the pending sound; the scout keeps its old sound until save copies this value
     * in. The nav buttons do not change until checkIfDirty runs.
     */
    public void setNotificationSound(String sound) {
        Log.d(TAG, "setNotificationSound: " + sound);
        newNotificationSound = sound;
    }

    /* MARK - Camera */

    @Override
    public void showLoader() {
        // Counts down from 20, one step per second, then hides the loader. The first tick runs
        // immediately and shows 19. The tick after the one showing 0 hides the loader, about 20
        // seconds after the start. Clearing the handler first restarts the countdown instead of
        // running two chains at once.
        Log.d(TAG, "showLoader");
        // Show loader view
        mLoaderContainer.setVisibility(View.VISIBLE);
        // Remove any current loaders
        handler.removeCallbacksAndMessages(null);
        // Set initial loader count
        loaderCount = 20;
        mLoaderText.setText(String.valueOf(loaderCount));
        // Set runnable
        loaderRunnable = new Runnable() {
            @Override
            public void run() {
                if (loaderCount > 0) {
                    // Decrement count
                    loaderCount -= 1;
                    Log.d(TAG, "LOADER COUNT");
                    // Update loader text
                    mLoaderText.setText(String.valueOf(loaderCount));
                    // Keep going
                    handler.postDelayed(loaderRunnable, 1000);
                }
                // Hide loader
                else {
                    hideLoader();
                }
            }
        };
        handler.post(loaderRunnable);
    }

    @Override
    public void startCamera() {
        // The camera opens only after the permission check passes, possibly after a dialog and a
        // callback.
        requestCameraPermission();
    }

    private void startCameraActivity() {
        Log.d(TAG, "startCameraActivity");

        Intent intent = new Intent(getActivity(), CameraActivity.class);
        // The result comes back to onActivityResult with this same request code 51.
        startActivityForResult(intent, 51);
    }

    @Override
    public void showZoneAddAlert() {
        // The alert is built by GeneralHelper with a fixed message about the limit on active
        // zones.
        AlertDialog dialog = GeneralHelper.buildAlert(
                "Error",
                "Too many active zones. If you want to activate this zone, you'll need to " +
                        "deactivate another one.", getActivity()).create();
        dialog.show();
    }

    private void configureCamera() {
    }
}
