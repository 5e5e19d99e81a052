/*
 * Shows the user's alerts in one list that can be filtered by type, polling the server every 15
 * seconds while the fragment is started. onStart posts a runnable that reschedules itself on the
 * handler, and each run calls fetchAlerts. A 200 reply goes to updateLists, which skips alert ids
 * already seen and files each new alert into its type list and the all list. The radio buttons
 * switch which list the adapter shows, and onStop and onDestroy remove the pending runnable.
 */
package com.jalvovio.findmyscout.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;
import com.jalvovio.findmyscout.adapters.AlertAdapter;
import com.jalvovio.findmyscout.data_models.Alert;
import com.jalvovio.findmyscout.data_models.FetchAlertsResponse;
import com.jalvovio.findmyscout.interfaces.OnBaseTabBarInteractionListener;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlertsFragment extends Fragment{
    private String TAG = "AlertsFragment";
    private View rootView;
    private OnBaseTabBarInteractionListener interactionListener;
    private boolean queriesOn = false;
    /**
     * True until the first successful reply has been processed; it decides whether new alerts are
     * appended or put at the front.
     */
    private boolean firstLoad = true;
    private ArrayList<Alert> movementList = new ArrayList<>();
    private ArrayList<Alert> zoneList = new ArrayList<>();
    private ArrayList<Alert> batteryList = new ArrayList<>();
    private ArrayList<Alert> messagesList = new ArrayList<>();
    /**
     * Every new alert lands here, including types that none of the other lists take.
     */
    private ArrayList<Alert> allList = new ArrayList<>();
    /**
     * Ids of every alert already filed, used to skip repeats across polls; entries are only ever
     * added.
     */
    private ArrayList<Integer> alertIdList = new ArrayList<>();
    private AlertAdapter listAdapter;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    final Handler handler = new Handler();
    /**
     * Kept in a field so onStop can remove exactly the runnable that reschedules itself.
     */
    private Runnable alertsRunnable;

    // UI BINDINGS
    @BindView(R.id.alerts_movement_button) RadioButton mMovementButton;
    @BindView(R.id.alerts_zone_button) RadioButton mZoneButton;
    @BindView(R.id.alerts_battery_button) RadioButton mBatteryButton;
    @BindView(R.id.alerts_messages_button) RadioButton mMessagesButton;
    @BindView(R.id.alerts_all_button) RadioButton mAllButton;
    @BindView(R.id.alerts_list_view) ListView mListView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachInterfaces();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.alerts_fragment, container, false);
        ButterKnife.bind(this, rootView);
        configureClickListeners();
        configureListView();
        return rootView;
    }

    private void attachInterfaces() {
        FragmentActivity activity = getActivity();
        try {
            interactionListener = (OnBaseTabBarInteractionListener) getActivity();
        }catch (ClassCastException e) {
            Log.d(TAG, "ERROR: " + activity.toString() + " must implement OnBaseTabBarInteractionListener");
            e.printStackTrace();
        }
    }

    private void configureClickListeners() {
        mMovementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each filter button switches the adapter's source to one of the list fields that
                // updateLists keeps adding to.
                listAdapter.setAlertList(movementList);
                listAdapter.notifyDataSetChanged();
            }
        });

        mZoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listAdapter.setAlertList(zoneList);
                listAdapter.notifyDataSetChanged();
            }
        });

        mBatteryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listAdapter.setAlertList(batteryList);
                listAdapter.notifyDataSetChanged();
            }
        });

        mMessagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listAdapter.setAlertList(messagesList);
                listAdapter.notifyDataSetChanged();
            }
        });

        mAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listAdapter.setAlertList(allList);
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    private void configureListView() {
        // The all button starts checked to match the adapter, which starts on allList.
        mAllButton.setChecked(true);
        listAdapter = new AlertAdapter(allList);
        mListView.setAdapter(listAdapter);
    }

    private void fetchAlerts() {
        // The host must be a BaseTabBarActivity for these casts; username and key go with each
        // fetch.
        String username = ((BaseTabBarActivity) getActivity()).getUsername();
        String key = ((BaseTabBarActivity) getActivity()).getKey();

        ((BaseTabBarActivity) getActivity()).getClient().fetchAlerts(username, key).enqueue(new Callback<FetchAlertsResponse>() {
            @Override
            public void onResponse(Call<FetchAlertsResponse> call, Response<FetchAlertsResponse> response) {
                try {
                    if (response.code() == 200) {
                        FetchAlertsResponse fetchAlertsResponse = response.body();
                        Log.d(TAG, "ALERT RESPONSE: " + fetchAlertsResponse);
                        Log.d(TAG, "TOTAL COUNT: " + fetchAlertsResponse.getMeta().getTotalCount());
                        // Only a 200 reply updates the lists; other codes are only logged, after
                        // the sign-in redirect for a 401.
                        updateLists(fetchAlertsResponse.getObjects());
                    } else{
                        if(response.code() == 401 ) interactionListener.onFragmentInteraction(TAG, "SignInActivity", null);
                        Log.d(TAG, "ALERTS Response Code: " + response.code());
                        Log.d(TAG, "Error Body: " + response.errorBody().string());
                    }
                } catch (Exception e) {
                    Log.d(TAG, "EXCEPTION FETCHING ALERTS");
                    e.printStackTrace();
                }
            }

            // A failed request is ignored; the next poll 15 seconds later tries again.
            @Override
            public void onFailure(Call<FetchAlertsResponse> call, Throwable t) {
            }
        });
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        queriesOn = false;
        // Passing null removes every pending callback and message on this handler, not only
        // alertsRunnable.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Each onStart posts a new runnable; onStop removes it, so only one polling loop runs,
        // and only while the fragment is started.
        startFetchAlertsRunnable();
        super.onStart();
    }

    @Override
    public void onStop() {
        // The runnable reposts itself as the same object, so removing alertsRunnable cancels the
        // next scheduled run and ends the loop.
        handler.removeCallbacks(alertsRunnable);
        super.onStop();
    }

    private void startFetchAlertsRunnable() {
        // A new runnable is built on each start and replaces the field, so onStop removes the
        // latest one.
        alertsRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "FETCHING ALERTS");
                fetchAlerts();
                // The next run is scheduled once the fetch is enqueued, not when it answers, so
                // runs are spaced by the delay regardless of response time.
                handler.postDelayed(this, 15000L);
            }
        };
        // post runs the first fetch right away instead of waiting 15 seconds.
        handler.post(alertsRunnable);
    }

    /**
     * Files each alert with an unseen id into one type list and into allList, then refreshes the
     * adapter once if anything was added.
     */
    private void updateLists(ArrayList<Alert> newAlertList) {
        boolean newAlerts = false;
        for (int i = 0; i < newAlertList.size(); i++) {
            Alert alert = newAlertList.get(i);
            if (!alertIdList.contains(alert.getId())) {
                int alertCode = -1;
                // Each type string maps to a code; an unlisted type keeps -1 and goes only into
                // allList.
                switch (alert.getType()) {
                    case "battery":
                        alertCode = 0;
                        break;
                    case "movement":
                        alertCode = 1;
                        break;
                    case "zone":
                        alertCode = 2;
                        break;
                    case "entered":
                        alertCode = 3;
                        break;
                    case "exited":
                        alertCode = 4;
                        break;
                    case "message":
                        alertCode = 5;
                        break;
                }
                switch (alertCode) {
                    case 0:
                        // On the first batch, alerts are appended in server order; later alerts
                        // are inserted at index 0 one by one, which reverses a batch, so new [A,
                        // B] on top of [C] gives [B, A, C].
                        if (firstLoad) {
                            batteryList.add(alert);
                        }else {
                            batteryList.add(0, alert);
                        }
                        break;
                    case 1:
                        if (firstLoad) {
                            movementList.add(alert);
                        }else {
                            movementList.add(0, alert);
                        }
                        break;
                    case 2:
                    // zone, entered and exited alerts all share zoneList.
                    case 3:
                    case 4:
                        if (firstLoad) {
                            zoneList.add(alert);
                        } else {
                            zoneList.add(0, alert);
                        }
                        break;
                    case 5:
                        if (firstLoad) {
                            messagesList.add(alert);
                        }else {
                            messagesList.add(0, alert);
                        }

                    default:
                        break;
                }
                // all alerts
                if (firstLoad) {
                    allList.add(alert);
                } else {
                    allList.add(0, alert);
                }
                // other fields
                alertIdList.add(alert.getId());
                newAlerts = true;
            }
        }
        // Cleared after the first processed reply even if it held no alerts, so every later alert
        // is put at the front.
        firstLoad = false;
        if (newAlerts) {
            // The adapter is refreshed only when this batch added something.
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Lets other code redraw the list; listAdapter is set in onCreateView, so this needs the view
     * to have been created.
     */
    public void notifyAdapterStateChanged() {
        listAdapter.notifyDataSetChanged();
    }
}
