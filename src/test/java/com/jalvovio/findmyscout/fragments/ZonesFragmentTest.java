/*
 * Robolectric tests of the zones tab against the test backend. Zones posted as two opposite
 * corners are read back as polygons and markers on the map, and as rows in a list that the right
 * nav button shows and hides. Two tests catch the address lookups, which run as AsyncTasks, by
 * overriding the paused AsyncTask executor, so each lookup runs only when the test calls it. The
 * map helper reads the fragment's private map field by reflection and waits until it is set, so
 * map-type taps can be checked before and after the map exists.
 */
package com.jalvovio.findmyscout.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.TestBackend;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ZonesFragmentTest {

    /** The zones tab draws each backend zone on the map and lists it with its address; the right button toggles the list. */
    @Test
    public void zonesShowOnMapAndInToggledList() throws Exception {
        String email = TestBackend.newUser();
        String key = TestBackend.login(email);
        // The definition gives two opposite corners as [longitude, latitude] pairs.
        TestBackend.request("POST", "zone", email, key, "{\"name\": \"Camp\", \"definition\": [[-122.42, 37.78], [-122.40, 37.76]]}");

        BaseTabBarActivity activity = TestBackend.tabBar(email, key).get();
        activity.findViewById(R.id.c).performClick();
        ZonesFragment zones = (ZonesFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":2");
        GoogleMap map = map(zones);
        TestBackend.waitUntil(() -> map.getPolygons().size() == 1);
        Polygon polygon = map.getPolygons().get(0);
        // The two corners become a four-point rectangle: the first corner, the first latitude at
        // the second longitude, the second corner, then the second latitude at the first
        // longitude.
        assertEquals(Arrays.asList(new LatLng(37.78, -122.42), new LatLng(37.78, -122.40),
                new LatLng(37.76, -122.40), new LatLng(37.76, -122.42)), polygon.getPoints());
        assertEquals("Camp", map.getMarkers().get(0).getTitle());
        // Waits until the camera longitude is nonzero, then checks that it sits over the zone's
        // middle: (-122.42 + -122.40) / 2 = -122.41 exactly, while the latitude is checked only to
        // within 0.01 of 37.77.
        TestBackend.waitUntil(() -> map.getCameraPosition().target.longitude != 0);
        assertEquals(-122.41, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(37.77, map.getCameraPosition().target.latitude, 1e-2);

        View root = zones.getView();
        TextView right = root.findViewById(R.id.zones_nav_button_right);
        right.performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.zones_list_container).getVisibility());
        assertEquals(activity.getString(R.string.zones_list_tab_title), ((TextView) root.findViewById(R.id.zones_title)).getText().toString());
        ListView list = root.findViewById(R.id.zones_list);
        // A row counts as complete only once its address lookup has filled in the unknown string.
        TestBackend.waitUntil(() -> list.getChildCount() == 1
                && activity.getString(R.string.unknown).equals(((TextView) list.getChildAt(0).findViewById(R.id.zones_list_cell_address)).getText().toString()));
        assertEquals("Camp", ((TextView) list.getChildAt(0).findViewById(R.id.zones_list_cell_name)).getText().toString());
        right.performClick();
        assertEquals(View.GONE, root.findViewById(R.id.zones_list_container).getVisibility());
        // With the list hidden, the right button reads the list label again.
        assertEquals(activity.getString(R.string.list_label), right.getText().toString());
    }

    /** A map type tapped before the zones map has loaded does nothing; once the map is there, a tap sets its type. */
    @Test
    public void mapTypeTappedBeforeTheMapLoads() throws Exception {
        String email = TestBackend.newUser();
        BaseTabBarActivity activity = TestBackend.tabBar(email, TestBackend.login(email)).get();
        ZonesFragment zones = new ZonesFragment(); // a zones screen just shown, its map still loading
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.base_tab_bar_activity_main_container, zones).commitNow();
        // Tapped before the map is set; the check below shows that this tap is not stored and
        // applied once the map arrives.
        zones.getView().findViewById(R.id.zones_satellite_map_button).performClick();
        GoogleMap map = map(zones);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        zones.getView().findViewById(R.id.zones_hybrid_map_button).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
    }

    /** The zones list waits for every zone's address, then refreshes once: after the first of two lookups it shows none yet, after the second both. */
    @Test
    public void listRefreshesAfterTheLastAddress() throws Exception {
        List<Runnable> lookups = new ArrayList<>();
        // Queues every AsyncTask instead of running it, so each address lookup runs only when the
        // test calls run on it, in the order chosen here.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        String email = TestBackend.newUser();
        String key = TestBackend.login(email);
        TestBackend.request("POST", "zone", email, key, "{\"name\": \"Camp\", \"definition\": [[-122.42, 37.78], [-122.40, 37.76]]}");
        TestBackend.request("POST", "zone", email, key, "{\"name\": \"Lake\", \"definition\": [[-122.30, 37.80], [-122.28, 37.79]]}");
        BaseTabBarActivity activity = TestBackend.tabBar(email, key).get();
        activity.findViewById(R.id.c).performClick();
        ZonesFragment zones = (ZonesFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":2");
        zones.getView().findViewById(R.id.zones_nav_button_right).performClick();
        ListView list = zones.getView().findViewById(R.id.zones_list);
        // Two rows and two queued lookups, one per zone.
        TestBackend.waitUntil(() -> list.getChildCount() == 2 && lookups.size() == 2);

        lookups.get(0).run();
        TestBackend.settle();
        // After one of the two lookups, both rows still have no address: the list is not refreshed
        // per lookup.
        assertEquals("", address(list, 0));
        assertEquals("", address(list, 1));
        lookups.get(1).run();
        String unknown = activity.getString(R.string.unknown);
        // The second lookup completes the set, and the single refresh fills both rows with the
        // unknown text.
        TestBackend.waitUntil(() -> unknown.equals(address(list, 0)) && unknown.equals(address(list, 1)));
    }

    /** Address lookups that run after the user has left the app end quietly. */
    @Test
    public void addressLookupAfterLeavingEndsQuietly() {
        List<Runnable> lookups = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        String email = TestBackend.newUser();
        String key = TestBackend.login(email);
        TestBackend.request("POST", "zone", email, key, "{\"name\": \"Camp\", \"definition\": [[-122.42, 37.78], [-122.40, 37.76]]}");
        ActivityController<BaseTabBarActivity> controller = TestBackend.tabBar(email, key);
        TestBackend.waitUntil(() -> lookups.size() == 1); // the zone's lookup waits to run
        // Takes the activity through pause, stop and destroy before the queued lookup runs.
        controller.pause().stop().destroy();
        lookups.get(0).run(); // once the user has left
        // The test passes as long as running the lookup, and the work it posts, throws nothing.
        TestBackend.settle();
    }

    /**
     * Reads the row by child index, which matches the list position only while the list is
     * scrolled to the top.
     */
    private static String address(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.zones_list_cell_address)).getText().toString();
    }

    /** The fragment's map (a private field, no accessor) once onMapReady has set it. */
    static GoogleMap map(Object fragment) throws Exception {
        // getDeclaredField looks only at the object's own class, so a map field inherited from a
        // superclass is not found and NoSuchFieldException is thrown.
        Field field = fragment.getClass().getDeclaredField("map");
        field.setAccessible(true);
        TestBackend.waitUntil(() -> {
            try {
                return field.get(fragment) != null;
            } catch (IllegalAccessException e) {
                // The lambda cannot throw a checked exception, so the access error is wrapped;
                // after setAccessible above, it is not expected.
                throw new IllegalStateException(e);
            }
        });
        // Read again after the wait, when the field is known to be non-null.
        return (GoogleMap) field.get(fragment);
    }
}
