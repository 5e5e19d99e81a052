/*
 * Tests the add-zone screen: drawing a rectangle and saving it under a name, the name checks, the
 * place search and the map type buttons. The qualifiers fix screen size and density, so the pixel
 * coordinates used by drag and touch land on the same handles and map points on every run. open
 * makes a user unless the test has already set one, starts the tab bar, clicks through to
 * AddZoneFragment and waits for the map container to be laid out. save clicks the right nav
 * button, fills the dialog and confirms it. Results are read from the backend through zones() and
 * from the maps through ZonesFragmentTest.map.
 */
package com.jalvovio.findmyscout.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.google.gson.JsonArray;
import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.TestBackend;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AddZoneFragmentTest {

    /**
     * A test may set email and key before open to seed data for that user; null makes open create
     * one.
     */
    private String email;
    private String key;
    private BaseTabBarActivity activity;
    private AddZoneFragment addZone;
    private GoogleMap map;

    /** A rectangle dragged on the draw view and saved under a name reaches the backend with its projected corners and shows in the zones list. */
    @Test
    public void drawnZoneIsSavedAndListed() throws Exception {
        open();
        View drawView = addZone.getView().findViewById(R.id.draw_view);
        // the bottom-right handle (a 30 px ball drawn from 700,1100) to 800,1000, then the whole box by -50,-50
        drag(drawView, 715, 1115, 800, 1000);
        // The second drag starts inside the box and moves all of it by -50,-50.
        drag(drawView, 500, 700, 450, 650);
        save("Lake");

        // zones() asks the backend afresh on each poll.
        TestBackend.waitUntil(() -> zones().size() == 1);
        assertEquals("Lake", zones().get(0).getAsJsonObject().get("name").getAsString());
        JsonArray definition = zones().get(0).getAsJsonObject().getAsJsonArray("definition");
        // The box is now 300,450 to 750,950; each corner is projected at +15, half the 30 px ball,
        // e.g. top-left (300 + 15, 450 + 15) = (315, 465).
        LatLng topLeft = map.getProjection().fromScreenLocation(new Point(300 + 15, 450 + 15));
        LatLng bottomRight = map.getProjection().fromScreenLocation(new Point(750 + 15, 950 + 15));
        // The saved definition holds the top-left point first and the bottom-right second.
        assertCorner(topLeft, definition.get(0).getAsJsonArray());
        assertCorner(bottomRight, definition.get(1).getAsJsonArray());

        // Saving removes the add screen, which happens after the backend answers, so it is polled.
        TestBackend.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("AddZoneFragment") == null);
        ZonesFragment zones = (ZonesFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":2");
        // The zones page's map must show one polygon for the saved zone.
        assertEquals(1, ZonesFragmentTest.map(zones).getPolygons().size());
        zones.getView().findViewById(R.id.zones_nav_button_right).performClick();
        ListView list = zones.getView().findViewById(R.id.zones_list);
        // Rows are laid out asynchronously after the click, so the child count is polled.
        TestBackend.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Lake", ((TextView) list.getChildAt(0).findViewById(R.id.zones_list_cell_name)).getText().toString());
    }

    /** An empty name is refused with a toast; a name the user already has gets the duplicate toast and nothing is added. */
    @Test
    public void emptyAndDuplicateNamesAreRefused() throws Exception {
        email = TestBackend.newUser();
        key = TestBackend.login(email);
        // A zone named "Home" is seeded through the API before open, so the duplicate check has a
        // name to match.
        TestBackend.request("POST", "zone", email, key, "{\"name\": \"Home\", \"definition\": [[1.0, 2.0], [1.5, 1.5]]}");
        open();
        // An empty name is refused without a backend call, so its toast is asserted right after
        // save; the duplicate refusal comes from the backend and is polled.
        save("");
        assertEquals(activity.getString(R.string.invalid_zone_name), ShadowToast.getTextOfLatestToast());
        save("Home");
        TestBackend.waitUntil(() -> "A Zone with that name already exists!".equals(ShadowToast.getTextOfLatestToast()));
        // Only the seeded zone remains.
        assertEquals(1, zones().size());
    }

    /** A place picked in the address search moves the add-zone map's camera to it. */
    @Test
    public void placeSearchResultMovesTheMap() throws Exception {
        open();
        addZone.getView().findViewById(R.id.search_address_button).performClick();
        // peek leaves the intent queued; it must be the place autocomplete action.
        Intent search = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(PlaceAutocomplete.ACTION_PLACE_AUTOCOMPLETE, search.getAction());
        Intent result = new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_PLACE_NAME, "Lake Merritt")
                .putExtra(PlaceAutocomplete.EXTRA_PLACE_LATITUDE, 37.8)
                .putExtra(PlaceAutocomplete.EXTRA_PLACE_LONGITUDE, -122.26);
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, result);
        // The picked place becomes the camera target at zoom 15 exactly.
        assertEquals(new LatLng(37.8, -122.26), map.getCameraPosition().target);
        assertEquals(15.0f, map.getCameraPosition().zoom, 0);
    }

    /** A map type tapped as the add-zone screen opens, before its map has loaded, does nothing; once the map is there, a tap sets its type. */
    @Test
    public void mapTypeTappedBeforeTheMapLoads() throws Exception {
        email = TestBackend.newUser();
        key = TestBackend.login(email);
        activity = TestBackend.tabBar(email, key).get();
        // Unlike open, this only runs pending transactions and never waits for the map container,
        // so the satellite tap lands before the map is ready.
        activity.findViewById(R.id.c).performClick();
        activity.findViewById(R.id.zones_nav_button_left).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        addZone = (AddZoneFragment) activity.getSupportFragmentManager().findFragmentByTag("AddZoneFragment");
        addZone.getView().findViewById(R.id.add_zone_satellite_map_button).performClick();
        map = ZonesFragmentTest.map(addZone);
        // The early tap left the map at its default type.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        addZone.getView().findViewById(R.id.add_zone_hybrid_map_button).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
    }

    /** A drag that ends in a cancel leaves nothing grabbed: the next touch, away from the box and its handles, moves nothing. */
    @Test
    public void cancelledDragLeavesNothingGrabbed() throws Exception {
        open();
        DrawView drawView = addZone.getView().findViewById(R.id.draw_view);
        // Events are sent one at a time so this gesture can end in CANCEL instead of UP.
        touch(drawView, MotionEvent.ACTION_DOWN, 715, 1115); // the bottom-right handle
        touch(drawView, MotionEvent.ACTION_MOVE, 800, 1000);
        touch(drawView, MotionEvent.ACTION_CANCEL, 800, 1000);
        // 100,200 lies outside the box (350..800 by 500..1000) and away from its handles, so this
        // drag must change nothing.
        drag(drawView, 100, 200, 150, 250);
        // The cancelled move still took the bottom-right corner to 800,1000; the points are read
        // straight from the view, top-left, bottom-left, bottom-right, top-right.
        assertEquals(Arrays.asList(new Point(350, 500), new Point(350, 1000), new Point(800, 1000), new Point(800, 500)),
                Arrays.asList(drawView.points));
    }

    private void open() throws Exception {
        if (email == null) {
            email = TestBackend.newUser();
            key = TestBackend.login(email);
        }
        activity = TestBackend.tabBar(email, key).get();
        activity.findViewById(R.id.c).performClick();
        activity.findViewById(R.id.zones_nav_button_left).performClick();
        TestBackend.settle();
        addZone = (AddZoneFragment) activity.getSupportFragmentManager().findFragmentByTag("AddZoneFragment");
        map = ZonesFragmentTest.map(addZone);
        View mapView = addZone.getView().findViewById(R.id.add_zone_map_container);
        // Screen projections and draw coordinates only hold once the map container has a size, so
        // its width is polled.
        TestBackend.waitUntil(() -> mapView.getWidth() > 0);
    }

    /** The user's zones as the backend lists them. */
    private JsonArray zones() {
        return TestBackend.request("GET", "zone", email, key, null).getAsJsonArray("objects");
    }

    private void save(String name) {
        addZone.getView().findViewById(R.id.add_zone_nav_button_right).performClick();
        // The dialog's custom view is the name EditText itself; settle runs the main looper after
        // the confirm click.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.settle();
    }

    /** A finger drag on the view, dispatched from the window as the screen delivers it. */
    private static void drag(View view, int fromX, int fromY, int toX, int toY) {
        // View coordinates are offset by the view's place in the window and sent from the root
        // view, so parent views see them as real input; e.g. a view at 0,150 gets 715,1115 as
        // 715,1265. Event times 0, 50 and 100 ms after the start keep the gesture in order.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        long time = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + fromX, at[1] + fromY, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, at[0] + toX, at[1] + toY, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, at[0] + toX, at[1] + toY, 0));
    }

    /** One touch event on the view, dispatched from the window. */
    private static void touch(View view, int action, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        // One event at the current uptime, offset into window coordinates as in drag.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + x, at[1] + y, 0));
    }

    private static void assertCorner(LatLng expected, JsonArray lngLat) {
        // The backend point is longitude first, then latitude, each matched to within 1e-9.
        assertEquals(expected.longitude, lngLat.get(0).getAsDouble(), 1e-9);
        assertEquals(expected.latitude, lngLat.get(1).getAsDouble(), 1e-9);
    }
}
