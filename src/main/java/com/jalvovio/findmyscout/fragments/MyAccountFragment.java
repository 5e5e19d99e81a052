/*
 * Shows the account screen: it inflates the layout, binds the list view and back button, and wires
 * the back button to the activity's back navigation. The list adapter is built from the username
 * held by the hosting activity.
 */
package com.jalvovio.findmyscout.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;
import com.jalvovio.findmyscout.adapters.MyAccountAdapter;

public class MyAccountFragment extends Fragment {
    private View rootView;

    @BindView(R.id.my_account_list_view)
    ListView mListView;

    @BindView(R.id.my_account_nav_button_left)
    TextView mBackButton;

    private String TAG = "MyAccountFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_account_fragment, container, false);
        // Binding must happen before the configure calls, because the bound fields are null until
        // then.
        ButterKnife.bind(this, rootView);

        // Configure interface, attach click listeners
        configureClickListeners();
        configureListView();

        return rootView;
    }

    private void configureClickListeners() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity's normal back handling, so whatever the back stack holds
                // decides where the user returns to.
                getActivity().onBackPressed();
            }
        });
    }

    private void configureListView() {
        // The host activity must be a BaseTabBarActivity; any other host makes this cast throw
        // ClassCastException.
        MyAccountAdapter adapter  = new MyAccountAdapter(((BaseTabBarActivity) getActivity()).getUsername());
        mListView.setAdapter(adapter);
    }
}
