/*
 * Robolectric tests that drive the scout history screen against the test backend. Each test
 * creates a user and a scout whose tracker is seeded with fixes. It opens the history either by
 * tapping the scout's marker on the home map or by calling the home fragment directly, then reads
 * the markers back off the history map. The hours seek bar and the step seek bar are moved through
 * the fragment's own views, and a helper separates the scout's own marker from the history markers
 * by its snippet. The field ident carries the tracker id from openHistory to the later seeding of
 * a newer fix.
 */
package com.jalvovio.findmyscout.fragments;

import static com.jalvovio.findmyscout.TestBackend.addScout;
import static com.jalvovio.findmyscout.TestBackend.login;
import static com.jalvovio.findmyscout.TestBackend.newTracker;
import static com.jalvovio.findmyscout.TestBackend.newUser;
import static com.jalvovio.findmyscout.TestBackend.tabBar;
import static com.jalvovio.findmyscout.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.appolica.interactiveinfowindow.fragment.MapInfoWindowFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.TestBackend;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoutHistoryFragmentTest {

    /**
     * Tracker id of the scout made by the last openHistory call; the first test seeds a newer fix
     * into this same tracker so that the refresh has something new to show.
     */
    private String ident;

    /** Job 10: from a scout marker's window, the history shows the fixes inside the scout's hours; the seek bars step and rebuild; a new fix shows on the next refresh. */
    @Test
    public void historyShowsFixesInsideHoursAndSeekBarsStepThem() {
        // Fixed times away from any daylight-saving change, later than the app's two-day query.
        ScoutHistoryFragment history = openHistory("4", "{\"fixes\": ["
                + "{\"fix_time\": \"2030-01-15T12:00:00\", \"lat\": 37.1, \"lng\": -122.4, \"speed\": 10},"
                + "{\"fix_time\": \"2030-01-15T11:00:00\", \"lat\": 37.2, \"lng\": -122.4, \"speed\": 1},"
                + "{\"fix_time\": \"2030-01-15T09:00:00\", \"lat\": 37.3, \"lng\": -122.4, \"speed\": 2},"
                + "{\"fix_time\": \"2030-01-15T07:30:00\", \"lat\": 37.4, \"lng\": -122.4, \"speed\": 3}]}");
        GoogleMap map = map(history);
        // Four markers are the scout's own marker plus three history fixes: with a 4-hour window
        // ending at the newest fix (12:00), the 7:30 fix is 4.5 hours old and falls outside.
        waitUntil(() -> map.getMarkers().size() == 4);
        assertEquals(List.of(37.1, 37.2, 37.3), historyLatitudes(map));
        // Progress 1 of the hours bar stands for the 4 hours that openHistory put into the
        // tracker's attrs.
        assertEquals(1, seekBar(history, R.id.scout_history_hours_seekbar).getProgress());
        assertEquals("Last 4 hours", ((TextView) history.getView().findViewById(R.id.scout_history_hours)).getText().toString());

        SeekBar steps = seekBar(history, R.id.history_seekbar);
        // The step bar's maximum follows the number of history fixes shown: three here, four once
        // the window widens.
        assertEquals(3, steps.getMax());
        steps.setProgress(2);
        TextView window = map.getInfoWindowView().findViewById(R.id.history_marker_status);
        // 2.2 mi/h matches only the speed-1 fix read as metres per second (1 × 2.237 ≈ 2.2);
        // speeds 2 and 10 would read about 4.5 and 22.4.
        assertTrue(window.getText().toString().startsWith("2.2mi/h - "));

        // drag rather than setProgress, so the whole touch gesture reaches the fragment's
        // listener; progress 2 widens the window to 8 hours.
        drag(seekBar(history, R.id.scout_history_hours_seekbar), 2);
        assertEquals("Last 8 hours", ((TextView) history.getView().findViewById(R.id.scout_history_hours)).getText().toString());
        // Eight hours back from 12:00 now takes in the 7:30 fix, and the steps reference fetched
        // earlier reports the new maximum, so the same bar is updated in place.
        assertEquals(List.of(37.1, 37.2, 37.3, 37.4), historyLatitudes(map));
        assertEquals(4, steps.getMax());

        // Seeds a 12:30 fix into the same tracker while the history stays open; the test itself
        // never asks the fragment to reload.
        TestBackend.SERVER.loadSeed("{\"trackers\": {\"" + ident + "\": {\"fixes\": ["
                + "{\"fix_time\": \"2030-01-15T12:30:00\", \"lat\": 37.0, \"lng\": -122.4}]}}}");
        // Advancing the paused main looper by 15 seconds lets any timed refresh that is due run;
        // the new fix then comes first, and the 8-hour window, now ending at 12:30, still keeps
        // all four older fixes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitUntil(() -> historyLatitudes(map).equals(List.of(37.0, 37.1, 37.2, 37.3, 37.4)));
    }

    /** Hours window: a fix exactly as old as the window (from the newest fix) is left out, one a second newer is shown. */
    @Test
    public void hoursWindowLeavesOutFixesAtOrBeyondItsEdge() {
        ScoutHistoryFragment history = openHistory("2", "{\"fixes\": ["
                + "{\"fix_time\": \"2030-01-15T12:00:00\", \"lat\": 37.1, \"lng\": -122.4},"
                + "{\"fix_time\": \"2030-01-15T10:00:01\", \"lat\": 37.2, \"lng\": -122.4},"
                + "{\"fix_time\": \"2030-01-15T10:00:00\", \"lat\": 37.3, \"lng\": -122.4},"
                + "{\"fix_time\": \"2030-01-13T12:00:01\", \"lat\": 37.4, \"lng\": -122.4},"
                + "{\"fix_time\": \"2030-01-13T12:00:00\", \"lat\": 37.5, \"lng\": -122.4}]}");
        GoogleMap map = map(history);
        // Two hours back from the newest fix at 12:00: 10:00:01 is inside, and 10:00:00 is exactly
        // 2 hours old and left out, so the map holds the scout's marker and two fixes.
        waitUntil(() -> map.getMarkers().size() == 3);
        assertEquals(List.of(37.1, 37.2), historyLatitudes(map));

        // Progress 4 gives 48 hours: the 10:00:00 fix now shows, the fix one second short of 48
        // hours old shows too, and the one exactly 48 hours old stays out.
        drag(seekBar(history, R.id.scout_history_hours_seekbar), 4);
        assertEquals("Last 48 hours", ((TextView) history.getView().findViewById(R.id.scout_history_hours)).getText().toString());
        assertEquals(List.of(37.1, 37.2, 37.3, 37.4), historyLatitudes(map));
    }

    /** A scout with no fixes yet: its history opens on a map without markers. */
    @Test
    public void historyOfScoutWithoutFixesOpensEmpty() {
        String email = newUser();
        String key = login(email);
        addScout(email, key, newTracker("{}"), "Ann");
        BaseTabBarActivity activity = tabBar(email, key).get();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":0");
        // Waits for the scout and also for its entry in the activity's history map, so the history
        // is opened only once the activity holds data for that scout.
        waitUntil(() -> activity.scoutList.size() == 1 && activity.scoutHistoryMap.containsKey(activity.scoutList.get(0).getId()));
        Bundle args = new Bundle();
        args.putParcelable("scout", activity.scoutList.get(0));
        // Opens the history through the home fragment with the scout passed under the "scout" key,
        // without tapping any marker on the home map.
        home.loadScoutHistoryFragment(args);
        waitUntil(() -> home.getChildFragmentManager().findFragmentByTag("ScoutHistoryFragment") != null);
        GoogleMap map = map(home.getChildFragmentManager().findFragmentByTag("ScoutHistoryFragment"));
        // settle lets pending work finish first, so zero markers means nothing was drawn, not even
        // the scout's own marker.
        TestBackend.settle();
        assertEquals(0, map.getMarkers().size());
    }

    /** Signs in a user with one scout (hours window in hours), taps its marker on the home map and opens its history. */
    private ScoutHistoryFragment openHistory(String hours, String tracker) {
        String email = newUser();
        String key = login(email);
        // The replace puts an attrs object, whose marker entry holds the hours value, ahead of the
        // fixes array in the tracker JSON.
        addScout(email, key, ident = newTracker(tracker.replace("{\"fixes\"", "{\"attrs\": {\"marker\": \"" + hours + "\"}, \"fixes\"")), "Ann");
        BaseTabBarActivity activity = tabBar(email, key).get();
        // Pager fragments are found by the tag format FragmentPagerAdapter gives them,
        // android:switcher:<pager id>:<position>; position 0 is the home tab.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":0");
        MapInfoWindowFragment mapFragment = (MapInfoWindowFragment) home.getChildFragmentManager().findFragmentById(R.id.home_map_container);
        GoogleMap homeMap = map(mapFragment);
        waitUntil(() -> homeMap.getMarkers().size() == 1);
        // Projects the marker's position to screen pixels so that the touch lands exactly where
        // the marker is drawn.
        Point point = homeMap.getProjection().toScreenLocation(homeMap.getMarkers().get(0).getPosition());
        ((ViewGroup) mapFragment.getView()).getChildAt(0).dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, point.x, point.y, 0));
        // An ACTION_UP at the marker's point acts as a tap; the marker's info window then appears
        // as the map fragment's only child fragment.
        waitUntil(() -> mapFragment.getChildFragmentManager().getFragments().size() == 1);
        Fragment window = mapFragment.getChildFragmentManager().getFragments().get(0);
        assertEquals("Ann", ((TextView) window.getView().findViewById(R.id.scout_marker_name)).getText().toString());
        window.getView().findViewById(R.id.scout_marker_button).performClick();
        waitUntil(() -> home.getChildFragmentManager().findFragmentByTag("ScoutHistoryFragment") != null);
        return (ScoutHistoryFragment) home.getChildFragmentManager().findFragmentByTag("ScoutHistoryFragment");
    }

    private static GoogleMap map(Fragment fragment) {
        // Accepts either a map fragment itself (the home map) or a screen that hosts one in the
        // history map container.
        MapInfoWindowFragment mapFragment = fragment instanceof MapInfoWindowFragment ? (MapInfoWindowFragment) fragment
                : (MapInfoWindowFragment) fragment.getChildFragmentManager().findFragmentById(R.id.scout_history_map_container);
        return TestBackend.map(mapFragment);
    }

    /** Latitudes of the faded history markers (the scout's own marker has snippet -1), in order. */
    private static List<Double> historyLatitudes(GoogleMap map) {
        List<Double> latitudes = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            // The scout's own marker carries snippet -1; every other marker is a history fix, kept
            // in the map's marker order.
            if (!"-1".equals(marker.getSnippet())) {
                latitudes.add(marker.getPosition().latitude);
            }
        }
        return latitudes;
    }

    private static SeekBar seekBar(ScoutHistoryFragment history, int id) {
        return history.getView().findViewById(id);
    }

    /** Moves a seek bar as a finger does: touch, move, release. */
    private static void drag(SeekBar bar, int progress) {
        // setProgress alone reports a change without a touch; calling the listener's start and
        // stop callbacks around it repeats the whole gesture, so handlers tied to the end of a
        // touch also run.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }
}
