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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appolica.interactiveinfowindow.fragment.MapInfoWindowFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.TestBackend;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;
import com.jalvovio.findmyscout.activities.SignInActivity;
import com.jalvovio.findmyscout.data_models.Scout;

import java.lang.reflect.Method;
import java.time.Duration;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private static final String FIXES = "{\"fixes\": ["
            + "{\"minutes_ago\": 10, \"lat\": 37.77, \"lng\": -122.41, \"battery\": 80},"
            + "{\"minutes_ago\": 60, \"lat\": 37.70, \"lng\": -122.30, \"battery\": 10}]}";

    private String email;
    private String key;

    @Before
    public void signIn() {
        email = newUser();
        key = login(email);
    }

    /** Job 4: each scout's newest fix as its map marker and in its list row; the right button toggles list and map. */
    @Test
    public void showsScoutsNewestFixOnMapAndInList() {
        addScout(email, key, newTracker(FIXES), "Ann");
        HomeFragment home = home(tabBar(email, key).get());
        GoogleMap map = TestBackend.map((MapInfoWindowFragment) home.getChildFragmentManager().findFragmentById(R.id.home_map_container));
        waitUntil(() -> map.getMarkers().size() == 1);
        assertEquals(new LatLng(37.77, -122.41), map.getMarkers().get(0).getPosition());

        TextView right = home.getView().findViewById(R.id.home_nav_button_right);
        TextView left = home.getView().findViewById(R.id.home_nav_button_left);
        ListView list = home.getView().findViewById(R.id.home_list);
        right.performClick();
        assertTrue(list.isShown());
        assertEquals("Map", right.getText().toString());
        assertEquals("Add Scout", left.getText().toString());
        waitUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.scout_name)).getText().toString());
        ImageView battery = row.findViewById(R.id.scout_battery_icon);
        assertEquals(R.drawable.battery_80, shadowOf(battery.getDrawable()).getCreatedFromResId());

        right.performClick();
        assertEquals(View.GONE, home.getView().findViewById(R.id.home_list_container).getVisibility());
        assertEquals("Locate", left.getText().toString());
    }

    /** A list row drawn again for another scout, as on scroll, shows that scout's photo, status and battery, not the last one's. */
    @Test
    public void recycledRowShowsItsOwnScout() {
        addScout(email, key, newTracker(FIXES), "Ann");
        String annId = TestBackend.request("GET", "device", email, key, null).getAsJsonArray("objects").get(0).getAsJsonObject().get("id").getAsString();
        addScout(email, key, newTracker("{}"), "Bob");
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(annId, "android.resource://" + app.getPackageName() + "/" + R.drawable.battery_40).commit();
        BaseTabBarActivity activity = tabBar(email, key).get();
        home(activity).getView().findViewById(R.id.home_nav_button_right).performClick();
        ListView list = home(activity).getView().findViewById(R.id.home_list);
        waitUntil(() -> list.getChildCount() == 2 && activity.scoutHistoryMap.get(Integer.valueOf(annId)) != null);
        int ann = activity.scoutList.get(0).getName().equals("Ann") ? 0 : 1;
        View row = list.getAdapter().getView(ann, null, list);
        assertEquals(R.drawable.battery_40, shadowOf(((ImageView) row.findViewById(R.id.scout_image)).getDrawable()).getCreatedFromResId());
        assertEquals(row, list.getAdapter().getView(1 - ann, row, list));
        assertEquals(R.mipmap.ic_launcher, shadowOf(((ImageView) row.findViewById(R.id.scout_image)).getDrawable()).getCreatedFromResId());
        assertEquals("", ((TextView) row.findViewById(R.id.scout_status)).getText().toString());
        assertNull(((ImageView) row.findViewById(R.id.scout_battery_icon)).getDrawable());
    }

    /** Job 5: an unpaid account gets the "Cannot show map data" notice with the backend's message; Activate opens its page. */
    @Test
    public void unpaidAccountGetsSubscriptionNotice() throws Exception {
        BaseTabBarActivity activity = tabBar(email, key).get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        JSONObject expected = new JSONObject(activity.getClient().fetchSubscriptionStatus(email, key).execute().body().string());
        assertEquals("Cannot show map data", shadowOf(dialog).getTitle().toString());
        assertEquals(expected.getString("message"), shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(expected.getString("url"), browser.getDataString());
    }

    /** Job 6: locate (the left button on the map) asks every scout; the overlay lists each as found or without a location. */
    @Test
    public void locateAllScoutsShowsEachResult() {
        addScout(email, key, newTracker(FIXES), "Ann");
        addScout(email, key, newTracker("{}"), "Bob");
        BaseTabBarActivity activity = tabBar(email, key).get();
        View overlay = activity.findViewById(R.id.ptl_loader_container);
        TextView title = activity.findViewById(R.id.ptl_loader_title);
        home(activity).getView().findViewById(R.id.home_nav_button_left).performClick();
        assertTrue(overlay.isShown());
        waitUntil(() -> title.getText().toString().equals("Locate Complete"));
        assertEquals("\nAnn was located\nBob responded without a location",
                ((TextView) activity.findViewById(R.id.ptl_loader_status)).getText().toString());

        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    /** Locate codes: 201/204 ask again only while the round runs, up to the 59th second; other codes are no answer; 401 signs out. */
    @Test
    public void locateResultCodes() throws Exception {
        addScout(email, key, newTracker(FIXES), "Ann");
        BaseTabBarActivity activity = tabBar(email, key).get();
        HomeFragment home = home(activity);
        View locate = home.getView().findViewById(R.id.home_nav_button_left);
        View spinner = activity.findViewById(R.id.ptl_loader);
        TextView status = activity.findViewById(R.id.ptl_loader_status);
        waitUntil(() -> activity.scoutList.size() == 1);
        addScout(email, key, newTracker(FIXES), "Bob");
        locateDuringRefetch(activity, locate); // a round that has asked Ann only; then Bob is added
        waitUntil(() -> activity.scoutList.size() == 2);
        Scout ann = activity.scoutList.get(0);
        Scout bob = activity.scoutList.get(1);
        respond(home, bob, Response.success(201, body())); // asked again: the backend's answer ends the round
        waitUntil(() -> status.getText().toString().equals("\nAnn was located\nBob was located"));

        activity.getClient().deleteScout(ann.getId(), email, key).execute(); // from now on locate answers 404
        respond(home, ann, Response.success(204, body())); // the round is over: not asked again
        settle();
        assertEquals("\nAnn was located\nBob was located", status.getText().toString());
        locate.performClick();
        waitUntil(() -> status.getText().toString().equals("\nAnn did not respond\nBob was located"));

        synchronized (SERVER) { // the backend holds its answers while the round runs to its 59th second
            locate.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
            respond(home, ann, Response.success(204, body()));
            respond(home, bob, Response.success(204, body()));
            assertEquals(View.GONE, spinner.getVisibility());
        }

        respond(home, ann, Response.error(401, body()));
        assertEquals(new ComponentName(activity, SignInActivity.class), shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }

    /** Locate with no scouts ends its round at once: the spinner stops and the overlay says the locate is complete. */
    @Test
    public void locateWithoutScoutsEndsTheRound() {
        BaseTabBarActivity activity = tabBar(email, key).get();
        home(activity).getView().findViewById(R.id.home_nav_button_left).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ptl_loader).getVisibility());
        assertEquals("Locate Complete", ((TextView) activity.findViewById(R.id.ptl_loader_title)).getText().toString());
    }

    /** A refetch of the scout list during a locate round leaves the round's clock running: at its 59th second an unanswered scout is a timeout. */
    @Test
    public void refetchDuringLocateKeepsTheRoundClock() throws Exception {
        addScout(email, key, newTracker(FIXES), "Ann");
        BaseTabBarActivity activity = tabBar(email, key).get();
        HomeFragment home = home(activity);
        View spinner = activity.findViewById(R.id.ptl_loader);
        TextView status = activity.findViewById(R.id.ptl_loader_status);
        waitUntil(() -> activity.scoutList.size() == 1);
        addScout(email, key, newTracker(FIXES), "Bob");
        locateDuringRefetch(activity, home.getView().findViewById(R.id.home_nav_button_left));
        waitUntil(() -> activity.scoutList.size() == 2);
        settle(); // Ann answers; Bob, not asked, keeps the round running

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        respond(home, activity.scoutList.get(1), Response.success(204, body()));
        assertEquals("\nAnn was located\nBob did not respond", status.getText().toString());
        assertEquals(View.GONE, spinner.getVisibility());
    }

    /** A locate answer that arrives after the user has left the app is dropped. */
    @Test
    public void locateAnswerAfterLeavingIsDropped() {
        addScout(email, key, newTracker(FIXES), "Ann");
        ActivityController<BaseTabBarActivity> controller = tabBar(email, key);
        BaseTabBarActivity activity = controller.get();
        waitUntil(() -> activity.scoutList.size() == 1);
        synchronized (SERVER) { // the backend holds its answer until the user has left
            home(activity).getView().findViewById(R.id.home_nav_button_left).performClick();
            controller.pause().stop().destroy();
        }
        settle(); // the answer arrives
    }

    /** Refetches the scout list and, once its answer waits on the main thread, presses locate: the round asks the scouts listed before, and the refetched list arrives during the round. */
    private static void locateDuringRefetch(BaseTabBarActivity activity, View locate) throws InterruptedException {
        activity.fetchScouts();
        long end = System.currentTimeMillis() + 10_000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        locate.performClick();
    }

    private static HomeFragment home(BaseTabBarActivity activity) {
        return (HomeFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":0");
    }

    private static ResponseBody body() {
        return ResponseBody.create(null, "");
    }

    /** Hands a locate response to the home screen's own handler. */
    private static void respond(HomeFragment home, Scout scout, Response<ResponseBody> response) throws Exception {
        Method handler = HomeFragment.class.getDeclaredMethod("handlePtlResponse", Scout.class, Response.class);
        handler.setAccessible(true);
        handler.invoke(home, scout, response);
    }
}
