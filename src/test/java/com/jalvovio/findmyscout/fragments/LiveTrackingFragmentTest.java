/*
 * Drives the live-tracking screen against the test backend. Each test signs in a fresh user whose
 * one tracker is scout "Ann", opens live tracking from Ann's row in the home list, and checks the
 * loader, the list of fixes and the map markers. Polling time comes from a TestScheduler that is
 * installed as RxJava's computation scheduler before each test and removed after it, so polls run
 * only when the test advances that clock. The screen's own countdown runs on the main looper
 * instead. New fixes reach the screen by reseeding the shared SERVER between polls.
 */
package com.jalvovio.findmyscout.fragments;

import static com.jalvovio.findmyscout.TestBackend.SERVER;
import static com.jalvovio.findmyscout.TestBackend.addScout;
import static com.jalvovio.findmyscout.TestBackend.login;
import static com.jalvovio.findmyscout.TestBackend.newTracker;
import static com.jalvovio.findmyscout.TestBackend.newUser;
import static com.jalvovio.findmyscout.TestBackend.settle;
import static com.jalvovio.findmyscout.TestBackend.tabBar;
import static com.jalvovio.findmyscout.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.TestBackend;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LiveTrackingFragmentTest {

    /** Stands in for time in the app's ten-second history polling. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void useTestClock() {
        // Every computation scheduler RxJava hands out becomes this clock, so interval timers fire
        // only when the test advances it; this runs in @Before, before any screen has been opened.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void resetClock() {
        // Restores RxJava's default scheduler handlers so the test clock does not carry over into
        // later tests in the same JVM.
        RxJavaPlugins.reset();
    }

    /** Job 11: live tracking locates the scout, then each new fix joins the list and the map. */
    @Test
    public void locatesThenShowsEachNewFix() {
        // One fix, ten minutes old, with speed and heading; the app derives the first row's value
        // asserted below from these fields.
        String ident = newTracker("{\"fixes\": [{\"minutes_ago\": 10, \"lat\": 37.1, \"lng\": -122.4, \"speed\": 10, \"heading\": 90}]}");
        LiveTrackingFragment tracking = openLiveTracking(ident);
        View loader = tracking.getView().findViewById(R.id.live_tracking_loader_container);
        RecyclerView list = tracking.getView().findViewById(R.id.live_tracking_list);
        GoogleMap map = TestBackend.map((SupportMapFragment) tracking.getChildFragmentManager().findFragmentById(R.id.live_tracking_map));
        // The list and the map are filled asynchronously from the same located fix, so both counts
        // are awaited together before the loader is checked.
        waitUntil(() -> list.getChildCount() == 1 && map.getMarkers().size() == 1);
        assertEquals(View.GONE, loader.getVisibility());
        assertEquals("22.4 E", rowValue(list, 0));

        // Seeds the tracker with a fix zero minutes old, so the next poll finds a fix that the
        // screen does not show yet.
        SERVER.loadSeed("{\"trackers\": {\"" + ident + "\": {\"fixes\": [{\"minutes_ago\": 0, \"lat\": 37.2, \"lng\": -122.4, \"speed\": 1}]}}}");
        // Moving the test clock by exactly one ten-second interval lets the history poll run once.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        waitUntil(() -> list.getChildCount() == 2 && map.getMarkers().size() == 2);
        // The new fix goes in at the top and pushes the first fix down to row 1. The map instead
        // appends its marker at index 1 and joins the two with one polyline.
        assertEquals("2.2 N", rowValue(list, 0));
        assertEquals("22.4 E", rowValue(list, 1));
        assertEquals(new LatLng(37.2, -122.4), map.getMarkers().get(1).getPosition());
        assertEquals(1, map.getPolylines().size());
    }

    /** A scout that answers without a location leaves live tracking on "Unable to locate your Scout." */
    @Test
    public void scoutWithoutLocationIsReported() {
        // A tracker seeded with "{}" has no fixes, so the locate answers without a location.
        LiveTrackingFragment tracking = openLiveTracking(newTracker("{}"));
        TextView status = tracking.getView().findViewById(R.id.live_tracking_loader_status);
        waitUntil(() -> status.getText().toString().equals("Unable to locate your Scout."));
        // The loader stays up with the failure text instead of giving way to the list.
        assertEquals(View.VISIBLE, tracking.getView().findViewById(R.id.live_tracking_loader_container).getVisibility());
    }

    /** Once the four-minute countdown is done, pausing and resuming the screen starts no polling: a newer fix is not shown. */
    @Test
    public void finishedTrackingStaysFinishedOnResume() {
        String ident = newTracker("{\"fixes\": [{\"minutes_ago\": 10, \"lat\": 37.1, \"lng\": -122.4, \"speed\": 10}]}");
        // Keeps the controller rather than calling openLiveTracking(ident), so the test can pause
        // and resume the activity later.
        ActivityController<BaseTabBarActivity> controller = signInWithAnn(ident);
        LiveTrackingFragment tracking = openLiveTracking(controller.get());
        RecyclerView list = tracking.getView().findViewById(R.id.live_tracking_list);
        TextView title = tracking.getView().findViewById(R.id.live_tracking_loader_title);
        waitUntil(() -> list.getChildCount() == 1);
        // Four minutes of main-looper time runs the screen's countdown to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals("Done!", title.getText().toString());

        // A newer fix is seeded after the countdown has ended. If resume restarted polling, this
        // fix would add a second row.
        SERVER.loadSeed("{\"trackers\": {\"" + ident + "\": {\"fixes\": [{\"minutes_ago\": 0, \"lat\": 37.2, \"lng\": -122.4, \"speed\": 1}]}}}");
        controller.pause().resume();
        // Lets any work posted by resume run before the clock is advanced. The settle after the
        // advance lets any poll fired by it complete before the row count is read.
        settle();
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        settle();
        assertEquals(1, list.getChildCount());
        assertEquals("Done!", title.getText().toString());
    }

    /** Signs in a user with the tracker as scout "Ann" and opens live tracking from Ann's row in the scout list. */
    private static LiveTrackingFragment openLiveTracking(String ident) {
        return openLiveTracking(signInWithAnn(ident).get());
    }

    /** Signs in a new user who has the tracker as scout "Ann". */
    private static ActivityController<BaseTabBarActivity> signInWithAnn(String ident) {
        // A new user on each call keeps tests from sharing scouts on the shared server.
        String email = newUser();
        String key = login(email);
        addScout(email, key, ident, "Ann");
        return tabBar(email, key);
    }

    /** Opens live tracking from Ann's row in the scout list. */
    private static LiveTrackingFragment openLiveTracking(BaseTabBarActivity activity) {
        // "android:switcher:<pager id>:0" is the tag a FragmentPagerAdapter gives its first page,
        // which holds home.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":0");
        // Switches home to its scout list, where each row carries its own live-tracking button.
        home.getView().findViewById(R.id.home_live_tracking_button).performClick();
        ListView scouts = home.getView().findViewById(R.id.home_list);
        waitUntil(() -> scouts.getChildCount() == 1);
        scouts.getChildAt(0).findViewById(R.id.scout_list_live_tracking_button).performClick();
        // The fragment is added to home's child fragment manager under this tag by a transaction
        // that may still be pending, hence the wait.
        waitUntil(() -> home.getChildFragmentManager().findFragmentByTag("LiveTrackingFragment") != null);
        return (LiveTrackingFragment) home.getChildFragmentManager().findFragmentByTag("LiveTrackingFragment");
    }

    /**
     * getChildAt counts laid-out rows, which match adapter positions here only because the list is
     * short and never scrolled.
     */
    private static String rowValue(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.live_tracking_cell_value)).getText().toString();
    }
}
