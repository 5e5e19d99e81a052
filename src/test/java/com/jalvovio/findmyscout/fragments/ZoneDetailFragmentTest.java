package com.jalvovio.findmyscout.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.TestBackend;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZoneDetailFragmentTest {

    private String email;
    private String key;
    private BaseTabBarActivity activity;
    private ZonesFragment zones;
    private ListView detailList;

    /** The scout's switch on the zone detail assigns the zone to the scout on the backend, and off again (after a redraw, as on scroll) unassigns it. */
    @Test
    public void scoutSwitchAssignsAndUnassigns() throws Exception {
        openZoneDetail();
        String scoutId = object("device").get("id").getAsString();
        View row = detailList.getChildAt(3);
        assertEquals("Rover", ((TextView) row.findViewById(R.id.scout_zone_name)).getText().toString());
        View scoutSwitch = row.findViewById(R.id.scout_zone_switch);
        scoutSwitch.performClick();
        TestBackend.waitUntil(() -> object("devicezone/" + scoutId) != null);
        assertEquals(object("zone").get("id"), object("devicezone/" + scoutId).get("id"));
        detailList.getAdapter().getView(3, null, detailList);
        scoutSwitch.performClick();
        TestBackend.waitUntil(() -> object("devicezone/" + scoutId) == null);
    }

    /** Delete on the zone detail, confirmed, removes the zone on the backend and from the zones list, and closes the detail. */
    @Test
    public void deleteRemovesZone() throws Exception {
        openZoneDetail();
        int last = detailList.getAdapter().getCount() - 1;
        detailList.performItemClick(detailList.getChildAt(last - detailList.getFirstVisiblePosition()), last, last);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitUntil(() -> zones.getChildFragmentManager().findFragmentByTag("ZoneDetailFragment") == null);
        assertNull(object("zone"));
        ListView list = zones.getView().findViewById(R.id.zones_list);
        TestBackend.waitUntil(() -> list.getChildCount() == 0);
    }

    /** Opens the detail of the user's one zone from the zones list; the user has one scout, "Rover". */
    private void openZoneDetail() {
        email = TestBackend.newUser();
        key = TestBackend.login(email);
        TestBackend.addScout(email, key, TestBackend.newTracker("{}"), "Rover");
        TestBackend.request("POST", "zone", email, key, "{\"name\": \"Camp\", \"definition\": [[-122.42, 37.78], [-122.40, 37.76]]}");
        activity = TestBackend.tabBar(email, key).get();
        TestBackend.waitUntil(() -> activity.scoutList.size() == 1);
        activity.findViewById(R.id.c).performClick();
        zones = (ZonesFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":2");
        zones.getView().findViewById(R.id.zones_nav_button_right).performClick();
        ListView list = zones.getView().findViewById(R.id.zones_list);
        TestBackend.waitUntil(() -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestBackend.settle();
        ZoneDetailFragment detail = (ZoneDetailFragment) zones.getChildFragmentManager().findFragmentByTag("ZoneDetailFragment");
        detailList = detail.getView().findViewById(R.id.zone_detail_list_view);
        TestBackend.waitUntil(() -> detailList.getChildCount() == detailList.getAdapter().getCount());
    }

    /** The first object the backend lists at the path, or null when it lists none. */
    private JsonObject object(String path) {
        JsonObject page = TestBackend.request("GET", path, email, key, null);
        return page.getAsJsonArray("objects").size() == 0 ? null : page.getAsJsonArray("objects").get(0).getAsJsonObject();
    }
}
