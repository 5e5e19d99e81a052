/*
 * Lists notification sounds for one scout, plays a preview of a tapped sound, and records the
 * choice on the scout. onCreate reads the scout from the arguments and takes the parent fragment
 * as the listener. onCreateView binds the views and installs the adapter. A tap plays the preview,
 * tells the parent when the choice differs from the scout's current sound, stores the new name and
 * refreshes the rows. One MediaPlayer field is shared by playSound and onDestroy.
 */
package com.jalvovio.findmyscout.fragments;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.adapters.NotificationSoundAdapter;
import com.jalvovio.findmyscout.data_models.Scout;
import com.jalvovio.findmyscout.interfaces.HomeFragmentInteractionListener;
import com.jalvovio.findmyscout.shared.Constants;

public class NotificationSoundFragment extends Fragment {
    private View rootView;
    private MediaPlayer mediaPlayer;
    private NotificationSoundAdapter listAdapter;
    private Scout scout;
    private HomeFragmentInteractionListener interactionListener;

    private String TAG = "NotificationSoundFrag";

    @BindView(R.id.notification_sound_list_view)
    ListView mListView;

    @BindView(R.id.notification_sound_nav_button_left)
    TextView mBackButton;

    public NotificationSoundFragment() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a parcelable under "scout"; if the key is missing, scout is
        // null, and the item-click handler dereferences it.
        scout = getArguments().getParcelable("scout");
        attachInterfaces();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notification_sound_fragment, container, false);
        ButterKnife.bind(this, rootView);

        // Configure interface, attach click listeners
        configureClickListeners();
        configureListView();

        return rootView;
    }

    private void attachInterfaces() {
        Fragment fragment = getParentFragment();
        try {
            // If the parent is not a HomeFragment, the ClassCastException is caught and logged,
            // and interactionListener stays null; a null parent casts without error and also
            // leaves it null.
            interactionListener = (HomeFragment) fragment;
        } catch (ClassCastException e) {
            Log.d(TAG, "ERROR: " + fragment.toString() + " must implement HomeFragmentInteractionListener");

            e.printStackTrace();
        }
    }

    private void configureClickListeners() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    private void configureListView() {
        listAdapter = new NotificationSoundAdapter(scout, getActivity().getApplicationContext());
        mListView.setAdapter(listAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "NOTIFICATION CELL CLICKED");

                // Play sound
                playSound(Constants.soundFileList.get(position));

                // Read the "repeated" preference
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                boolean repeatedValue = prefs.getBoolean("repeated", false);
                String sound = Constants.soundLabels.get(position);

                // Notify the listener when the selected sound changes
                if (scout.getSound() == null || !scout.getSound().equals(Constants.soundNames.get(position))) {
                    interactionListener.displayScoutDetailCancel(Constants.soundNames.get(position));
                }

                String soundNakedName = Constants.soundNames.get(position);
                // Mutates the scout instance taken from the arguments.
                scout.setSound(soundNakedName);

                // Asks the list to redraw its rows after the scout's sound changes.
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops and releases any preview still playing when the fragment goes away.
        if (mediaPlayer != null) {
            // The player is not nulled here, since the fragment is being destroyed.
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    /*--------------------*
    | Media Playback Code |
    *--------------------*/
    // Play either default or custom notification sound
    private void playSound(String soundName) {
        Log.d(TAG, "playing sounds");

        // Stop and release any already playing sounds
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Avoid playing sound if "default" is tapped
        if (soundName.equals("default")) {
            // Do nothing //
        }
        else {
            // Look up raw resource id for custom sound
            int id = getResources().getIdentifier(soundName, "raw", getContext().getPackageName());

            // Play custom sound
            mediaPlayer = MediaPlayer.create(getActivity(), id);
            mediaPlayer.start();
        }
    }
}
