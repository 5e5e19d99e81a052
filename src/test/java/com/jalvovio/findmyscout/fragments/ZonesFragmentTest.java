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
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZonesFragmentTest {

    /** The zones tab draws each backend zone on the map and lists it with its address; the right button toggles the list. */
    @Test
    public void zonesShowOnMapAndInToggledList() throws Exception {
        String email = TestBackend.newUser();
        String key = TestBackend.login(email);
        TestBackend.request("POST", "zone", email, key, "{\"name\": \"Camp\", \"definition\": [[-122.42, 37.78], [-122.40, 37.76]]}");

        BaseTabBarActivity activity = TestBackend.tabBar(email, key).get();
        activity.findViewById(R.id.c).performClick();
        ZonesFragment zones = (ZonesFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":2");
        GoogleMap map = map(zones);
        TestBackend.waitUntil(() -> map.getPolygons().size() == 1);
        Polygon polygon = map.getPolygons().get(0);
        assertEquals(Arrays.asList(new LatLng(37.78, -122.42), new LatLng(37.78, -122.40),
                new LatLng(37.76, -122.40), new LatLng(37.76, -122.42)), polygon.getPoints());
        assertEquals("Camp", map.getMarkers().get(0).getTitle());
        TestBackend.waitUntil(() -> map.getCameraPosition().target.longitude != 0);
        assertEquals(-122.41, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(37.77, map.getCameraPosition().target.latitude, 1e-2);

        View root = zones.getView();
        TextView right = root.findViewById(R.id.zones_nav_button_right);
        right.performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.zones_list_container).getVisibility());
        assertEquals(activity.getString(R.string.zones_list_tab_title), ((TextView) root.findViewById(R.id.zones_title)).getText().toString());
        ListView list = root.findViewById(R.id.zones_list);
        TestBackend.waitUntil(() -> list.getChildCount() == 1
                && activity.getString(R.string.unknown).equals(((TextView) list.getChildAt(0).findViewById(R.id.zones_list_cell_address)).getText().toString()));
        assertEquals("Camp", ((TextView) list.getChildAt(0).findViewById(R.id.zones_list_cell_name)).getText().toString());
        right.performClick();
        assertEquals(View.GONE, root.findViewById(R.id.zones_list_container).getVisibility());
        assertEquals(activity.getString(R.string.list_label), right.getText().toString());
    }

    /** The fragment's map (a private field, no accessor) once onMapReady has set it. */
    static GoogleMap map(Object fragment) throws Exception {
        Field field = fragment.getClass().getDeclaredField("map");
        field.setAccessible(true);
        TestBackend.waitUntil(() -> {
            try {
                return field.get(fragment) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        return (GoogleMap) field.get(fragment);
    }
}
