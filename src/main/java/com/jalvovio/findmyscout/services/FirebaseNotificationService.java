/*
 * Handles incoming Firebase Cloud Messaging messages by forwarding any badge value as a broadcast
 * and turning the message text into a local notification. onMessageReceived takes the body and
 * sound from the data payload when both are present, otherwise from the notification part. It then
 * hands them to createNotification. That method builds a high-priority, auto-cancelling
 * notification on a channel named after the sound, which opens BaseTabBarActivity when tapped.
 */
package com.jalvovio.findmyscout.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives Firebase Cloud Messages and shows them as local notifications.
 */

public class FirebaseNotificationService extends FirebaseMessagingService {

    private String TAG = "FirebaseNotifyService";
    /**
     * Broadcast action that carries the badge value as the string extra "badge"; receivers
     * register for this action.
     */
    public static final String BADGE_INTENT_FILTER = "BADGE_INTENT_FILTER";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived! ");
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String,String> payload = remoteMessage.getData();
        // The badge broadcast goes out whether or not a notification is shown afterwards.
        if (payload != null && payload.get("badge") != null){
            sendBroadcast(new Intent(BADGE_INTENT_FILTER).putExtra("badge", payload.get("badge")));
        }
        if (payload != null){
            // The data payload wins only when it has both body and sound; for example, data
            // holding just a body falls back to the notification part, and if that is null nothing
            // is shown.
            if (payload.get("body") != null && payload.get("sound") != null) {
                Log.d(TAG, "Message Body: " + payload.get("body") + " & Sound: " + payload.get("sound"));
                createNotification("Scout", payload.get("body"), payload.get("sound"));
            } else if (notification != null){
                Log.d(TAG, "Notification Body: " + notification.getBody() + " & Sound: " + notification.getSound());
                createNotification("Scout", notification.getBody(), notification.getSound());
            }
        } else if (notification != null){
            Log.d(TAG, "Notification Body: " + notification.getBody() + " & Sound: " + notification.getSound());
            createNotification("Scout", notification.getBody(), notification.getSound());
        }
    }

    private void createNotification(String title, String body, String soundName){
        // A missing sound becomes "default", which serves both as the channel id and as the signal
        // to skip a custom sound.
        if (soundName == null){
            soundName = "default";
        }

        PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean(title + "repeated", false);

        Log.d(TAG, "CREATING NOTIFICATION ON CHANNEL: " + soundName);

        // The second argument is the channel id, so each sound name maps to its own channel.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, soundName)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true);

        if (!soundName.equals("default")){
            Log.d(TAG, "SETTING SOUND: " + soundName);
            Uri sound = Uri.parse("android.resource://" + getPackageName() + "/raw/" + soundName);
            Log.d(TAG, "createdUri: " + sound);
            notificationBuilder.setSound(sound);
        }

        Intent intent = new Intent(this, BaseTabBarActivity.class);
        // FLAG_ONE_SHOT lets this pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivities(getApplicationContext(), 0, new Intent[]{intent}, PendingIntent.FLAG_ONE_SHOT);
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = notificationBuilder.build();
        Log.d(TAG, "notifying notification manager");
        // The fixed id 0 makes each new notification replace the previous one if it is still
        // showing.
        notificationManager.notify(0, notification);
    }

    /**
     * Maps a null sound to "default", the same rule createNotification applies inline.
     */
    private String getSoundLabel(String notificationSound){
        String soundLabel;
        if (notificationSound != null){
            soundLabel = notificationSound;
        } else {                        // A 'null' sound is a default sound
            soundLabel = "default";
        }
        return soundLabel;
    }
}
