/*
 * Builds the settings tab: a list of nine labels and a logout row. A tapped list row is routed by
 * its position. Four positions open a child page inside settings_fragment_main_container through
 * the child fragment manager, two ask the host activity to show scouts or zones, and the rest do
 * nothing. The host activity is cast to OnBaseTabBarInteractionListener in onCreate, and both
 * click handlers call that listener. If the cast fails it stays null. Every position in the two
 * switch statements depends on the label order in createSettingsLabels.
 */
package com.jalvovio.findmyscout.fragments;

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
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.adapters.SettingsAdapter;
import com.jalvovio.findmyscout.interfaces.OnBaseTabBarInteractionListener;

import java.util.ArrayList;

public class SettingsFragment extends Fragment{

    @BindView(R.id.settings_list_view)
    ListView mListView;

    @BindView(R.id.logout_button)
    RelativeLayout mLogoutButton;

    private String TAG = "SettingsFragment";
    private View rootView;
    /**
     * Set only in attachInterfaces and left null if the host does not implement the interface,
     * because the cast failure is caught and only logged.
     */
    private OnBaseTabBarInteractionListener interactionListener;


    //////////////////////////////////////////////////////////////////////////////////////////
    //  Base Fragment Methods
    //////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after the fragment is attached, so getActivity() already returns the host
        // here.
        attachInterfaces();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_fragment, container, false);
        ButterKnife.bind(this, rootView);           // Butterknife view binding
        configureListView();                        // Configure list view
        configureClickListeners();                  // Configure click listeners for buttons
        return rootView;
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    //  Helper Methods
    //////////////////////////////////////////////////////////////////////////////////////////

    // Attach interfaces
    private void attachInterfaces() {
        // Kept in a local so the catch block can name the host in its log line.
        FragmentActivity activity = getActivity();
        try {
            // Attach listener to parent layout
            interactionListener = (OnBaseTabBarInteractionListener) getActivity();
        } catch (ClassCastException e) {
            Log.d(TAG, "ERROR: "+activity.toString()+" must implement OnBaseTabBarInteractionListener");
            e.printStackTrace();
        }
    }

    // Creates ArrayList of strings that will be used for the list view items
    private ArrayList<String> createSettingsLabels() {
        // Index map used by both switches: 0 header, 1 My Account, 2 My Scouts, 3 My Zones, 4
        // header, 5 Setup, 6 FAQ, 7 Privacy Policy, 8 Version. Inserting or moving a label shifts
        // every case after it.
        ArrayList<String> settingsLabels = new ArrayList<>();
        settingsLabels.add("BASIC SETTINGS");
        settingsLabels.add("My Account");
        settingsLabels.add("My Scouts");
        settingsLabels.add("My Zones");
        settingsLabels.add("ADVANCED SETTINGS & INFO");
        settingsLabels.add("Setup");
        settingsLabels.add("FAQ");
        settingsLabels.add("Privacy Policy");
        settingsLabels.add("Version");
        return settingsLabels;
    }

    // Click listeners/callbacks
    private void configureClickListeners() {
        // Logout button
        mLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  Pass no additional data when switching from settings fragment
                interactionListener.onFragmentInteraction(TAG, "SignInActivity",null);
            }
        });
    }

    // Configures list view items and click listener
    private void configureListView() {
        // Create list view items
        ArrayList<String> items = createSettingsLabels();
        // Create Adapter and assign to list view
        SettingsAdapter adapter = new SettingsAdapter(items);
        mListView.setAdapter(adapter);
        // Configuring click listener for list
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                Log.d(TAG, "Item Clicked: "+position);
                // Position is the row index, so with one row per label in order, tapping "FAQ"
                // gives 6, and that reaches loadSettingsPage(6).
                switch(position) {
                    // Launch settings page
                    case 1:     //My Account
                    case 5:     //Setup
                    case 6:     //FAQ
                    case 7:     //Privacy Policy
                        loadSettingsPage(position);
                        break;
                    case 2:
                        interactionListener.viewScoutsFromSettings();
                        break;
                    case 3:
                        interactionListener.viewZonesFromSettings();
                        break;
                    // Header rows 0 and 4 and the Version row 8 land here, so tapping them has no
                    // effect.
                    default:
                        // Do nothing
                }
            }
        });
    }

    // Loads new fragment when settings option is selected
    private void loadSettingsPage(int id) {
        Log.d(TAG, "loadSettingsPage");

        // Launches new page on settings tab
        String backStackTag = "";
        // The child manager keeps the new page inside this fragment's own container, so it stays
        // in the settings tab and Back pops it here.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The arguments are enter, exit, pop-enter and pop-exit: the new page slides in from the
        // right and slides back out on Back, while the page underneath has no animation (0).
        fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_from_right, 0, 0, R.anim.slide_out_to_right);

        // Create new settings fragment
        Bundle bundle = new Bundle();
        // This plain Fragment is only a default; the sole caller passes 1, 5, 6 or 7, and each of
        // those cases replaces it.
        Fragment fragment = new Fragment();
        switch (id) {
            case 1: // Account fragment
                backStackTag = "MyAccountFragment";
                fragment = new MyAccountFragment();
                break;
            case 5: // Setup
                backStackTag = "WebViewFragment";
                fragment = new WebViewFragment();
                // The three web pages share one class and differ only by this "id" (Setup 1, FAQ
                // 2, Privacy Policy 3) and by the title string.
                bundle.putInt("id",1);
                bundle.putString("title",getResources().getString(R.string.setup));
                break;
            case 6: // FAQ
                backStackTag = "WebViewFragment";
                fragment = new WebViewFragment();
                bundle.putInt("id",2);
                bundle.putString("title",getResources().getString(R.string.faq));
                break;
            case 7: // Privacy Policy
                Log.d(TAG, "inside privacy policy");
                backStackTag = "WebViewFragment";
                fragment = new WebViewFragment();
                bundle.putInt("id",3);
                bundle.putString("title",getResources().getString(R.string.privacy_policy));
                break;
            default: // Do nothing
        }
        // For My Account the bundle is empty; the web pages get their id and title.
        fragment.setArguments(bundle);  // Pass data to created fragment if applicable

        // Add fragment to backstack and replace current view
        fragmentTransaction.addToBackStack(backStackTag);
        // replace removes the current page in the container, and the back stack entry added above
        // lets Back restore it.
        fragmentTransaction.replace(R.id.settings_fragment_main_container, fragment, backStackTag);
        // Commit view switch
        fragmentTransaction.commit();
    }
}
