package com.jalvovio.findmyscout.shared;

import android.content.Context;
import android.util.Log;

import com.jalvovio.findmyscout.activities.BaseTabBarActivity;
import com.jalvovio.findmyscout.data_models.Scout;
import com.jalvovio.findmyscout.data_models.Zone;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static wrappers around backend calls. Every method casts its Context to BaseTabBarActivity, so
 * passing any other context throws ClassCastException. Results arrive asynchronously on Retrofit
 * callbacks.
 */
public class BackendHelper {

    private static String TAG = "BackendHelper";

    /**
     * Associates the given zone with the given scout, by calling the associateZoneWithDevice()
     * method of the backend API.
     *
     * @param context Must be a BaseTabBarActivity
     * @param scout The target scout to add the zone to
     * @param zone The zone being added
     * */
    public static void associateZoneWithDevice(final Context context,
                                               Scout scout,
                                               Zone zone){
        BaseTabBarActivity activity = (BaseTabBarActivity) context;
        String scoutID = String.valueOf(scout.getId());
        Call<ResponseBody> addZoneAssociationCall =
                activity.getClient().associateZoneWithDevice(scoutID,
                                                                    zone.getId(),
                                                                    activity.getUsername(),
                                                                    activity.getKey());
        // Success is only logged. Callers get no signal, and failures leave the UI unchanged.
        addZoneAssociationCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try{
                    if (response.code() == 200 || response.code() == 201){ // Zone association added
                        Log.d(TAG, "ASSOCIATE ZONE RESPONSE: " + response.toString());
                    } else { // Zone association not added
                        Log.d(TAG, "associate zone with device response Code: " + response.code());
                        // errorBody() can be read only once. Any exception here is caught and
                        // logged below.
                        Log.d(TAG, "Error Body: " + response.errorBody().string());
                    }
                } catch (Exception e){
                    Log.d(TAG, "EXCEPTION ASSOCIATING ZONE WITH DEVICE");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "ASSOCIATE ZONE FAILURE");
            }
        });
    }

    /**
     * Removes the zone association from the given scout, by calling the
     * removeZoneAssociationFromDevice() method of the backend API.
     *
     * @param context Must be a BaseTabBarActivity
     * @param scout The target scout to remove the association from
     * @param zone The zone association to remove
     * */
    public static void removeZoneAssociationFromDevice(Context context,
                                                       Scout scout,
                                                       Zone zone){
        BaseTabBarActivity activity = (BaseTabBarActivity) context;
        String scoutID = String.valueOf(scout.getId());
        Call<ResponseBody> removeZoneAssociationCall =
                activity.getClient().removeZoneAssociationFromDevice(scoutID,
                        zone.getId(),
                        activity.getUsername(),
                        activity.getKey());
        removeZoneAssociationCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try{
                    if (response.code() == 200 || response.code() == 201){ // Zone association removed
                        // Throws, and is caught below, if the success body is not a JSON object.
                        // An empty body counts as not a JSON object.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        String prettyJsonString = jsonObject.toString(4);
                        Log.d(TAG, "REMOVE ZONE ASSOCIATION RESPONSE: " + prettyJsonString);
                    } else { // Zone association not removed
                        Log.d(TAG, "remove zone association with device response Code: " + response.code());
                        Log.d(TAG, "Error Body: " + response.errorBody().string());
                    }
                } catch (Exception e){
                    Log.d(TAG, "EXCEPTION REMOVING ZONE ASSOCIATION WITH DEVICE");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // This message is shared with the associate call, so the log alone cannot tell
                // which request failed.
                Log.d(TAG, "ASSOCIATE ZONE FAILURE");
            }
        });
    }

    /**
     * Updates the existing scout with the given new values.
     *
     * @param context Must be a BaseTabBarActivity
     * @param scoutID The id of the scout to update
     * @param fields The HashMap containing the key/value pairs for the fields to change
     * @param refreshScoutListOnDone Whether the ScoutList should be reloaded upon completion
     * @param refreshScoutDetailOnDone Whether the ScoutDetail should be reloaded upon completion
     * @param returnToScoutListOnDone Whether to navigate back upon completion
     * */
    public static void updateScout(final Context context,
                                   int scoutID,
                                   HashMap<String, Object> fields,
                                   final boolean refreshScoutListOnDone,
                                   final boolean refreshScoutDetailOnDone,
                                   final boolean returnToScoutListOnDone){
        // Only status 200 counts as success here, whereas the zone calls also accept 201.
        String scoutIDStringformat = String.valueOf(scoutID);
        final BaseTabBarActivity activity = (BaseTabBarActivity) context;
        Call<ResponseBody> updateDeviceCall =
                activity.getClient().updateDevice(scoutIDStringformat, activity.getUsername(),
                        activity.getKey(), fields);
        updateDeviceCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    int responseCode = response.code();
                    if (responseCode == 200){
                        // The body must parse as a JSON object before any of the refresh or
                        // navigation flags run. A parse failure skips all three.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        String prettyJsonString = jsonObject.toString(4);
                        Log.d(TAG, "UPDATE RESPONSE AS JSON STRING: " + prettyJsonString);

                        if (refreshScoutListOnDone){
                            activity.refreshScoutList();
                        }

                        if (refreshScoutDetailOnDone){
                            activity.refreshScoutDetailList();
                        }

                        if (returnToScoutListOnDone){
                            // Runs after the refreshes, so the list is refreshed before navigating
                            // back to it.
                            activity.onBackPressed();
                        }
                    } else {
                        Log.d(TAG, "Update device response Code: " + responseCode);
                        Log.d(TAG, "Error Body: " + response.errorBody().string());
                    }
                } catch (Exception e){
                    Log.d(TAG, "EXCEPTION UPDATING DEVICE");
                    e.printStackTrace();
                }
            }

            // Network failures are only logged. None of the "on done" actions run.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "UPDATE DEVICE FAILURE");
            }
        });
    }

    /**
     * Registers the push token with the backend. The activity stores the token once any HTTP
     * response arrives, whatever its status code. It is not stored on a network failure.
     */
    public static void sendNotificationToken(final Context context,
                                             final String token){
        // Prepare the notification token data to send
        HashMap<String, String> tokenInfo = new HashMap<>();
        tokenInfo.put("token", token);
        tokenInfo.put("info", "app v1.0");
        tokenInfo.put("type", "GCM");

        // Get the username and key
        BaseTabBarActivity activity = (BaseTabBarActivity) context;
        String username = activity.getUsername();
        String key = activity.getKey();

        // Build the call
        Call<ResponseBody> sendNotificationToken = activity.getClient().sendNotificationToken
                (username, key, tokenInfo);

        // Prepare for response
        sendNotificationToken.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    Log.d(TAG, "NOTIFICATION TOKEN RESPONSE CODE: " + response.code());

                    // Reflect the notification token in the activity
                    BaseTabBarActivity activity = (BaseTabBarActivity) context;
                    activity.setToken(token);
                } catch (Exception e){
                    Log.d(TAG, "Exception during send notification token");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "FAILURE DURING SEND NOTIFICATION RESPONSE");
            }
        });
    }
}
