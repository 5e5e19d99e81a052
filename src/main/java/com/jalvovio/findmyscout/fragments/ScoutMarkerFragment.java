/*
 * Shows a small info panel for one scout: its name, the local time of one recorded location and
 * that record's address. onCreate reads the "scout", "scoutHistory" and "hide" arguments.
 * onCreateView then inflates the layout, binds the views, wires the history button and fills the
 * views, so arguments must be set before the fragment is created. The history button hands the
 * scout to homeInteractionListener. That is a public field this class never assigns, so the host
 * must set it before the button can be tapped.
 */
package com.jalvovio.findmyscout.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.data_models.Scout;
import com.jalvovio.findmyscout.data_models.ScoutHistory;
import com.jalvovio.findmyscout.interfaces.HomeFragmentInteractionListener;
import com.jalvovio.findmyscout.shared.GeneralHelper;

public class ScoutMarkerFragment extends Fragment {

    @BindView(R.id.scout_marker_name) TextView mName;
    @BindView(R.id.scout_marker_details) TextView mDetails;
    @BindView(R.id.scout_marker_time) TextView mTime;
    @BindView(R.id.scout_marker_button) Button mHistoryButton;

    private View rootView;
    private String TAG = "ScoutMarkerFragment";
    /**
     * This field is read only inside the history button's click handler, so it must be assigned
     * from outside before the first click.
     */
    public HomeFragmentInteractionListener homeInteractionListener;

    private Scout scout;
    private ScoutHistory scoutHistory;
    /**
     * Stays false unless the caller passes true, because Bundle.getBoolean falls back to false
     * when the key is missing.
     */
    private boolean hide = false;


    //////////////////////////////////////////////////////////////////////////////////////////
    //  Base Fragment Methods
    //////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get scout object from previous fragment
        this.scout = getArguments().getParcelable("scout");
        this.scoutHistory = getArguments().getParcelable("scoutHistory");
        // A true value makes updateViews hide the history button; the value is read once here and
        // never changes afterwards.
        this.hide = getArguments().getBoolean("hide");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.scout_marker_fragment, container, false);
        // Binding must come first, because the two calls below read the bound view fields.
        ButterKnife.bind(this, rootView);           // Butterknife view binding
        configureClickListeners();                  // Configure click listeners for button
        updateViews();                              // Populate views with initial data
        return rootView;
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    //  Helper Methods
    //////////////////////////////////////////////////////////////////////////////////////////

    // Configures click listeners for scout history view button
    private void configureClickListeners() {
        // Open scout history view
        mHistoryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pass current scout object to next fragment
                Bundle scoutData = new Bundle();
                // Only the scout goes on, under the same "scout" key this fragment reads its own
                // argument with; the history record is not passed.
                scoutData.putParcelable("scout", scout);
                // Load scout history view page using listener
                homeInteractionListener.loadScoutHistoryFragment(scoutData);
            }
        });
    }

    // Updates views to display relevant information
    private void updateViews() {
        mName.setText(scout.getName());
        // The stored record time is treated as UTC and converted to local time with the pattern
        // "h:mm aa", a 12-hour clock pattern with no date part.
        mTime.setText(GeneralHelper.utcToLocalDate(scoutHistory.getRecordTime(), "h:mm aa"));
        mDetails.setText(scoutHistory.getAddress());
        if(hide) {
            // GONE removes the button from layout so it takes no space, and nothing in this class
            // makes it visible again.
            mHistoryButton.setVisibility(View.GONE);
        }
    }
}
