/*
 * Robolectric tests that feed Firebase push data to FirebaseNotificationService and check the
 * system notifications and the badge it produces. Each test creates a user through TestBackend,
 * logs in and opens the tab-bar activity before pushing, so the service runs with that activity on
 * screen. push builds the message data and hands it to a fresh service instance, and badge looks
 * for the BadgeView the service adds to the tab bar's root. The shadow of the notification manager
 * records what was posted, and TestBackend.settle or waitUntil let pending work finish before the
 * assertions run.
 */
package com.jalvovio.findmyscout.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.allenliu.badgeview.BadgeView;
import com.google.firebase.messaging.RemoteMessage;
import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.TestBackend;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FirebaseNotificationServiceTest {

    private final NotificationManager manager = (NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The shadow records every notification posted through manager, so size and
     * getAllNotifications reflect what the service posted during the test.
     */
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /** Job 13 (issues 8, 13): a push with a badge count shows it over the alerts tab, a later one replaces it; opening the tab hides it. */
    @Test
    public void pushWithBadgeShowsCountOverAlertsTab() throws Exception {
        String email = TestBackend.newUser();
        Activity activity = TestBackend.tabBar(email, TestBackend.login(email)).get();
        push("Rex left Home", "sound1", "5");
        push("Rex entered Home", "sound1", "6");
        TestBackend.settle();

        // Two pushes must leave exactly one notification holding the later text, so the second
        // push has to replace the first rather than add another.
        assertEquals(1, notifications.size());
        assertEquals("Rex entered Home", shadowOf(notifications.getAllNotifications().get(0)).getContentText());
        BadgeView badge = badge(activity);
        assertNotNull(badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge count is read through reflection on the private "count" field; the assertion
        // expects the later push's value, stored as the string "6".
        Field count = BadgeView.class.getDeclaredField("count");
        count.setAccessible(true);
        assertEquals("6", count.get(badge));

        // After the click, badge() must find no BadgeView under the root, so the view has to be
        // removed and not just made invisible.
        activity.findViewById(R.id.b).performClick();
        assertNull(badge(activity));
    }

    /** Job 18: a push becomes a notification on the channel named by its sound, which the tab bar created. */
    @Test
    public void pushBecomesNotificationOnItsSoundChannel() {
        String email = TestBackend.newUser();
        String key = TestBackend.login(email);
        String ident = TestBackend.newTracker("{\"fixes\": [{\"minutes_ago\": 5, \"lat\": 37.77, \"lng\": -122.41}]}");
        TestBackend.addScout(email, key, ident, "Rex");
        TestBackend.tabBar(email, key);
        // The channel is created after tabBar returns, so the test polls until it exists before
        // reading it.
        TestBackend.waitUntil(() -> manager.getNotificationChannel("sound2") != null);
        NotificationChannel channel = manager.getNotificationChannel("sound2");
        // The channel's sound is the raw resource named like the channel, addressed through the
        // app package.
        assertEquals("android.resource://com.jalvovio.findmyscout/raw/sound2", channel.getSound().toString());

        // A null badge leaves the "badge" key out of the data map entirely.
        push("Rex entered Home", "sound2", null);

        // get(0) relies on this push being the only notification posted in this test.
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("sound2", notification.getChannelId());
        assertEquals("Scout", shadowOf(notification).getContentTitle());
        assertEquals("Rex entered Home", shadowOf(notification).getContentText());
    }

    private static void push(String body, String sound, String badge) {
        Map<String, String> data = new HashMap<>();
        data.put("body", body);
        data.put("sound", sound);
        if (badge != null) {
            data.put("badge", badge);
        }
        // A new service is built and created on each call, so nothing held by an earlier instance
        // carries over between pushes.
        Robolectric.buildService(FirebaseNotificationService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", data, null, null));
    }

    /**
     * Only direct children of the root are searched; the first BadgeView found is returned, or
     * null when there is none.
     */
    private static BadgeView badge(Activity activity) {
        ViewGroup root = activity.findViewById(R.id.base_tab_bar_activity_root);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof BadgeView) {
                return (BadgeView) root.getChildAt(i);
            }
        }
        return null;
    }
}
