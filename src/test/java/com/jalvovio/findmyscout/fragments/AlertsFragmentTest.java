/*
 * Tests the alerts list fed by a tracker's alerts on the test backend. openAlerts seeds a tracker,
 * attaches it to a new user's scout, opens the tab bar through its controller and clicks R.id.b
 * before the list is read. Rows are read by building each adapter view and joining title and
 * description with "|", so the filter buttons can be compared as string lists. Later alerts come
 * from reseeding the same tracker with TestBackend.SERVER.loadSeed and advancing the main looper
 * 15 seconds. ident and controller are set by openAlerts and used by the polling steps, so it must
 * run first.
 */
package com.jalvovio.findmyscout.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.TestBackend;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AlertsFragmentTest {

    private String ident;
    private ActivityController<BaseTabBarActivity> controller;

    /** Job 12: the backend's alerts fill the list, and each filter button shows its kind. */
    @Test
    public void alertsListAndFilterButtons() {
        // The created times carry no offset and are read as UTC; the kinds must show the titles
        // Battery, Movement, Entered Zone and Message.
        String alerts = "[{\"created\": \"2030-01-04T10:00:00\", \"kind\": \"battery\", \"message\": \"Battery low\"},"
                + "{\"created\": \"2030-01-03T10:00:00\", \"kind\": \"movement\", \"message\": \"Moved\"},"
                + "{\"created\": \"2030-01-02T10:00:00\", \"kind\": \"entered\", \"message\": \"At home\"},"
                + "{\"created\": \"2030-01-01T10:00:00\", \"kind\": \"message\", \"message\": \"Hello\"}]";
        Activity activity = openAlerts(alerts);
        ListView list = activity.findViewById(R.id.alerts_list_view);
        waitForRows(list, 4);
        assertEquals(Arrays.asList("Battery|Battery low", "Movement|Moved", "Entered Zone|At home", "Message|Hello"),
                rows(list));
        // The expected text is built the way the row must show it: parsed as UTC, moved to the JVM
        // default zone and formatted "M/d/yy h:mm a", e.g. "1/4/30 10:00 AM" with a UTC zone and a
        // US locale.
        String local = LocalDateTime.parse("2030-01-04T10:00:00").atOffset(ZoneOffset.UTC)
                .atZoneSameInstant(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("M/d/yy h:mm a", Locale.getDefault()));
        assertEquals(local, text(row(list, 0), R.id.alert_timestamp));

        // Each filter click rebuilds the rows of the same list view; the all button brings back
        // all four.
        assertEquals(Arrays.asList("Battery|Battery low"), filter(activity, R.id.alerts_battery_button));
        assertEquals(Arrays.asList("Movement|Moved"), filter(activity, R.id.alerts_movement_button));
        assertEquals(Arrays.asList("Entered Zone|At home"), filter(activity, R.id.alerts_zone_button));
        assertEquals(Arrays.asList("Message|Hello"), filter(activity, R.id.alerts_messages_button));
        assertEquals(4, filter(activity, R.id.alerts_all_button).size());
    }

    /** The rule: kinds sort into lists, the first load keeps server order, later new alerts go in front once. */
    @Test
    public void alertsSortByKindAndLoadOrder() {
        // Times are relative and newest first; entered, exited and zone kinds must all fall under
        // the zone filter, and tamper appears only under all.
        String alerts = "[{\"minutes_ago\": 10, \"kind\": \"entered\", \"message\": \"e1\"},"
                + "{\"minutes_ago\": 20, \"kind\": \"battery\", \"message\": \"b1\"},"
                + "{\"minutes_ago\": 30, \"kind\": \"exited\", \"message\": \"x1\"},"
                + "{\"minutes_ago\": 40, \"kind\": \"zone\", \"message\": \"z1\"},"
                + "{\"minutes_ago\": 50, \"kind\": \"tamper\", \"message\": \"t1\"},"
                + "{\"minutes_ago\": 60, \"kind\": \"message\", \"message\": \"m1\"}]";
        Activity activity = openAlerts(alerts);
        ListView list = activity.findViewById(R.id.alerts_list_view);
        waitForRows(list, 6);
        assertEquals(Arrays.asList("e1", "x1", "z1"), descriptions(activity, R.id.alerts_zone_button));
        assertEquals(Arrays.asList("b1"), descriptions(activity, R.id.alerts_battery_button));
        assertEquals(Arrays.asList("m1"), descriptions(activity, R.id.alerts_messages_button));
        assertEquals(Arrays.asList(), descriptions(activity, R.id.alerts_movement_button));
        // After the first load, all keeps the server's order rather than grouping by kind.
        assertEquals(Arrays.asList("e1", "b1", "x1", "z1", "t1", "m1"), descriptions(activity, R.id.alerts_all_button));

        // Each new alert is older than every earlier one yet must land in front of both lists, and
        // the counts of 7 then 8 show each is added once.
        addAlertAndPoll(list, "x2", 7);
        addAlertAndPoll(list, "x3", 8);
        assertEquals(Arrays.asList("x3", "x2", "e1", "x1", "z1"), descriptions(activity, R.id.alerts_zone_button));
        assertEquals(Arrays.asList("x3", "x2", "e1", "b1", "x1", "z1", "t1", "m1"),
                descriptions(activity, R.id.alerts_all_button));
    }

    /** Polling stops while the alerts are stopped and starts again with them: an alert added meanwhile shows after the start. */
    @Test
    public void pollsOnlyWhileStarted() {
        Activity activity = openAlerts("[{\"minutes_ago\": 10, \"kind\": \"battery\", \"message\": \"b1\"}]");
        ListView list = activity.findViewById(R.id.alerts_list_view);
        waitForRows(list, 1);
        // The activity is stopped before the seed, so the 15 seconds of idling can bring the new
        // alert only if polling survived the stop.
        controller.pause().stop();
        TestBackend.SERVER.loadSeed("{\"trackers\": {\"" + ident + "\": {\"alerts\": "
                + "[{\"minutes_ago\": 5, \"kind\": \"battery\", \"message\": \"b2\"}]}}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        TestBackend.settle();
        assertEquals(1, list.getAdapter().getCount());

        // Restarting and resuming must restart polling, shown by the second row appearing.
        controller.restart().resume();
        waitForRows(list, 2);
    }

    /** Seeds one older exited alert, lets the 15-second poll run and waits for its row. */
    private void addAlertAndPoll(ListView list, String message, int rows) {
        // 90 minutes makes the alert older than any earlier one, so its place in the list tests
        // the insertion rule and not time order.
        TestBackend.SERVER.loadSeed("{\"trackers\": {\"" + ident + "\": {\"alerts\": "
                + "[{\"minutes_ago\": 90, \"kind\": \"exited\", \"message\": \"" + message + "\"}]}}}");
        // idleFor advances the main looper clock by the poll interval so the poll runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitForRows(list, rows);
    }

    private Activity openAlerts(String alertsJson) {
        String email = TestBackend.newUser();
        String key = TestBackend.login(email);
        // ident is kept so later seeds add alerts to this same tracker.
        ident = TestBackend.newTracker("{\"alerts\": " + alertsJson + "}");
        TestBackend.addScout(email, key, ident, "Rex");
        // The controller is kept for the lifecycle steps in pollsOnlyWhileStarted.
        controller = TestBackend.tabBar(email, key);
        Activity activity = controller.get();
        activity.findViewById(R.id.b).performClick();
        return activity;
    }

    private static void waitForRows(ListView list, int count) {
        TestBackend.waitUntil(() -> list.getAdapter().getCount() == count);
    }

    private static List<String> filter(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return rows(activity.findViewById(R.id.alerts_list_view));
    }

    private static List<String> descriptions(Activity activity, int buttonId) {
        List<String> result = new ArrayList<>();
        for (String row : filter(activity, buttonId)) {
            // Drops the title and its "|", e.g. "Battery|Battery low" gives "Battery low".
            result.add(row.substring(row.indexOf('|') + 1));
        }
        return result;
    }

    private static List<String> rows(ListView list) {
        List<String> result = new ArrayList<>();
        // getView with a null convertView builds a new row for each position, so rows off screen
        // are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            result.add(text(row, R.id.alert_title) + "|" + text(row, R.id.alert_description));
        }
        return result;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
