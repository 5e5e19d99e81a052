/*
 * Tests a scout's detail screen against the test backend. The @Before step creates a fresh user
 * with one scout "Rover" and records its device id. openDetail then builds the tab-bar activity,
 * waits until home's list shows the scout and the activity has loaded the given number of zones,
 * and taps the row to open the detail. row(position) builds a fresh view for a row through the
 * adapter each time it is called. The helpers at the end check results by querying the backend's
 * device and devicezone endpoints. activity, home, detail and rows are set only by openDetail, so
 * every test calls it first.
 */
package com.jalvovio.findmyscout.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.desmond.squarecamera.CameraActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.TestBackend;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScoutDetailFragmentTest {

    private String email;
    private String key;
    /**
     * The backend id of Rover. It is used in devicezone paths and as the preferences key for the
     * scout's photo.
     */
    private int deviceId;
    private BaseTabBarActivity activity;
    private HomeFragment home;
    private ScoutDetailFragment detail;
    private ListView rows;

    @Before
    public void addScout() {
        email = TestBackend.newUser();
        key = TestBackend.login(email);
        TestBackend.addScout(email, key, TestBackend.newTracker("{}"), "Rover");
        // Rover is the user's only device, so it is element 0.
        deviceId = devices().get(0).getAsJsonObject().get("id").getAsInt();
    }

    /** Job: a photo from the camera (allowed) shows in the avatar and is kept; edits reach the backend's device attrs (switches at once, the rest on save). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savesEdits() {
        openDetail(0);
        // Granting CAMERA first lets the avatar tap start the camera without asking for the
        // permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        row(1).findViewById(R.id.scout_detail_image).performClick();
        // Takes the camera intent the avatar tap started.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // Replays that intent into a CameraActivity built by Robolectric and reads the result it
        // set.
        ShadowActivity photoTaken = shadowOf(Robolectric.buildActivity(CameraActivity.class, new Intent(camera.intent)).setup().get());
        // Feeds that result back as if the camera had returned, so the detail's result handling
        // runs on a real photo file.
        shadowOf(activity).receiveResult(camera.intent, photoTaken.getResultCode(), photoTaken.getResultIntent());
        TestBackend.settle();
        Uri photo = photoTaken.getResultIntent().getData();
        Drawable avatar = ((ImageView) row(1).findViewById(R.id.scout_detail_image)).getDrawable();
        // A pixel comparison with the decoded file; NATIVE graphics mode gives the bitmaps real
        // pixel data.
        assertTrue(((BitmapDrawable) avatar).getBitmap().sameAs(BitmapFactory.decodeFile(photo.getPath())));
        // The photo's URI string is kept in default shared preferences under the device id.
        assertEquals(photo.toString(), PreferenceManager.getDefaultSharedPreferences(activity).getString(String.valueOf(deviceId), null));

        ((EditText) row(1).findViewById(R.id.scout_detail_name)).setText("Trail Scout");
        ((SeekBar) row(3).findViewById(R.id.scout_detail_update_rate_seekbar)).setProgress(7);
        ((SeekBar) row(8).findViewById(R.id.scout_detail_hours_seekbar)).setProgress(4);
        // After the edits, the left nav button reads "Cancel".
        assertEquals("Cancel", text(R.id.scout_detail_nav_button_left));
        // Switch row 4 writes "battery_save" at once, without Save, so the backend can be awaited
        // here before Save is pressed.
        row(4).findViewById(R.id.scout_detail_switch_switch).performClick();
        TestBackend.waitUntil(() -> "on".equals(attr("battery_save")));

        // Save sends the remaining edits. The app turns the two seekbar progress values into the
        // "rate" and "marker" strings asserted below.
        detail.getView().findViewById(R.id.scout_detail_nav_button_right).performClick();
        TestBackend.waitUntil(() -> detailClosed() && "Trail Scout".equals(attr("name")));
        assertEquals("3600", attr("rate"));
        assertEquals("48", attr("marker"));
    }

    /** Job: cancel leaves the backend as it was and the scout shows its old values again. */
    @Test
    public void cancelRestores() {
        openDetail(0);
        ((EditText) row(1).findViewById(R.id.scout_detail_name)).setText("Trail Scout");
        // The left button is Cancel here, because the name was edited.
        detail.getView().findViewById(R.id.scout_detail_nav_button_left).performClick();
        TestBackend.settle();
        assertTrue(detailClosed());

        ListView list = home.getView().findViewById(R.id.home_list);
        // Reopens the detail from the same row, so the form is rebuilt from the stored scout
        // rather than from the abandoned edit.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestBackend.settle();
        detail = (ScoutDetailFragment) home.getChildFragmentManager().findFragmentByTag("ScoutDetailFragment");
        rows = detail.getView().findViewById(R.id.scout_detail_list_view);
        assertEquals("Rover", ((EditText) row(1).findViewById(R.id.scout_detail_name)).getText().toString());
        assertEquals("Rover", attr("name"));
    }

    /** Saving other edits without picking a sound keeps the scout's sound ticked in the sound list. */
    @Test
    public void saveWithoutNewSoundKeepsSound() {
        openDetail(0);
        ((EditText) row(1).findViewById(R.id.scout_detail_name)).setText("Trail Scout");
        detail.getView().findViewById(R.id.scout_detail_nav_button_right).performClick();
        TestBackend.waitUntil(() -> detailClosed() && "Trail Scout".equals(attr("name")));

        ListView list = home.getView().findViewById(R.id.home_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestBackend.settle();
        detail = (ScoutDetailFragment) home.getChildFragmentManager().findFragmentByTag("ScoutDetailFragment");
        rows = detail.getView().findViewById(R.id.scout_detail_list_view);
        // Row 6 opens the sound picker.
        rows.performItemClick(row(6), 6, 6);
        TestBackend.settle();
        ListView sounds = home.getChildFragmentManager().findFragmentByTag("NotificationSoundFragment")
                .getView().findViewById(R.id.notification_sound_list_view);
        // With no sound ever picked, the first sound must still be ticked after a save.
        assertTrue(((CompoundButton) sounds.getChildAt(0).findViewById(R.id.notification_sound_checkbox)).isChecked());
    }

    /** Job: the zone switch assigns the zone to the scout on the backend and unassigns it. */
    @Test
    public void zoneSwitchAssignsAndUnassigns() {
        // openDetail(1) waits until the activity has loaded this one zone, so row 11 exists as its
        // zone row.
        int zoneId = addZone("Camp");
        openDetail(1);
        assertEquals("Camp", ((TextView) row(11).findViewById(R.id.scout_zone_name)).getText().toString());
        View zoneSwitch = row(11).findViewById(R.id.scout_zone_switch);
        zoneSwitch.performClick();
        // devicezone/<device id> lists the zones assigned to this device.
        TestBackend.waitUntil(() -> zoneIds().contains(zoneId));
        zoneSwitch.performClick();
        TestBackend.waitUntil(() -> zoneIds().isEmpty());
    }

    /** A switch row drawn again while on, as the list does on scroll, still takes the user's next toggle. */
    @Test
    public void redrawnSwitchesTakeTheNextToggle() {
        int zoneId = addZone("Camp");
        openDetail(1);
        // The "on" round comes first, so in the "off" round every row is redrawn while its switch
        // is on.
        for (String state : new String[] {"on", "off"}) {
            // Each call draws the row once and then toggles a second fresh draw of it; one wait
            // then checks all three backend states together.
            redrawAndToggle(4, R.id.scout_detail_switch_switch);
            redrawAndToggle(5, R.id.scout_detail_switch_switch);
            redrawAndToggle(11, R.id.scout_zone_switch);
            TestBackend.waitUntil(() -> state.equals(attr("battery_save")) && state.equals(attr("armed"))
                    && zoneIds().contains(zoneId) == state.equals("on"));
        }
    }

    /** Job: delete, once confirmed, removes the device on the backend and the scout from the list. */
    @Test
    public void deletesScout() {
        openDetail(0);
        // With no zones, row 12 is the delete row.
        rows.performItemClick(row(12), 12, 12);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog is up as soon as the row is clicked; its positive button confirms the
        // delete.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView list = home.getView().findViewById(R.id.home_list);
        // Waits for all three results: the detail closed, no devices on the backend, and an empty
        // home list.
        TestBackend.waitUntil(() -> detailClosed() && devices().size() == 0 && list.getChildCount() == 0);
    }

    /** The cap: a 15th active zone is refused with the alert; after one is turned off it is taken. */
    @Test
    public void capsActiveZonesAtFourteen() {
        // Creates 15 zones and assigns the first 14 directly with add=<zone id>, which leaves zone
        // 15 unassigned.
        for (int i = 1; i <= 15; i++) {
            int zoneId = addZone("Zone " + i);
            if (i < 15) {
                TestBackend.request("POST", "devicezone/" + deviceId, email, key, "add=" + zoneId);
            }
        }
        openDetail(15);
        // Waits for the activity's map from scout id to assigned zone ids to hold all 14, so the
        // detail sees the cap as reached.
        TestBackend.waitUntil(() -> activity.scoutIdToZoneIdMap.containsKey(deviceId)
                && activity.scoutIdToZoneIdMap.get(deviceId).size() == 14);
        // Zone rows start at 11, so the 15th zone is at 11 + 14 = 25.
        View lastSwitch = row(25).findViewById(R.id.scout_zone_switch);
        lastSwitch.performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Too many active zones"));
        // The refused toggle is turned back off, and after settle the backend still holds 14.
        assertFalse(((CompoundButton) lastSwitch).isChecked());
        TestBackend.settle();
        assertEquals(14, zoneIds().size());

        // Turning off the first zone row brings the count to 13, under the cap.
        row(11).findViewById(R.id.scout_zone_switch).performClick();
        TestBackend.waitUntil(() -> zoneIds().size() == 13);
        // Clears the recorded dialogs, so the null check below proves that no new alert was shown.
        ShadowAlertDialog.reset();
        lastSwitch.performClick();
        TestBackend.waitUntil(() -> zoneIds().size() == 14);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * zones is the number of zones the activity must have loaded before the scout row is tapped.
     */
    private void openDetail(int zones) {
        activity = TestBackend.tabBar(email, key).get();
        home = (HomeFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":0");
        home.getView().findViewById(R.id.home_nav_button_right).performClick();
        ListView list = home.getView().findViewById(R.id.home_list);
        TestBackend.waitUntil(() -> list.getChildCount() == 1 && activity.zonesList.size() == zones);
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestBackend.settle();
        detail = (ScoutDetailFragment) home.getChildFragmentManager().findFragmentByTag("ScoutDetailFragment");
        rows = detail.getView().findViewById(R.id.scout_detail_list_view);
    }

    private View row(int position) {
        // A null convertView makes the adapter inflate and bind a new row on every call, so clicks
        // go through the listeners set in getView.
        return rows.getAdapter().getView(position, null, rows);
    }

    private void redrawAndToggle(int position, int switchId) {
        // This first draw is thrown away; it stands for the list redrawing the row, as on scroll.
        row(position);
        row(position).findViewById(switchId).performClick();
    }

    private String text(int id) {
        return ((TextView) detail.getView().findViewById(id)).getText().toString();
    }

    private boolean detailClosed() {
        return home.getChildFragmentManager().findFragmentByTag("ScoutDetailFragment") == null;
    }

    private JsonArray devices() {
        return TestBackend.request("GET", "device", email, key, null).getAsJsonArray("objects");
    }

    private String attr(String name) {
        // Reads only the first device, which is Rover.
        JsonObject device = devices().get(0).getAsJsonObject();
        return device.getAsJsonObject("attrs").get(name).getAsString();
    }

    private List<Integer> zoneIds() {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement zone : TestBackend.request("GET", "devicezone/" + deviceId, email, key, null).getAsJsonArray("objects")) {
            ids.add(zone.getAsJsonObject().get("id").getAsInt());
        }
        return ids;
    }

    private int addZone(String name) {
        // A zone with a two-point definition; the backend answers with the new zone's id under
        // "created".
        String zone = "{\"name\": \"" + name + "\", \"definition\": [[-122.42, 37.77], [-122.41, 37.78]]}";
        return TestBackend.request("POST", "zone", email, key, zone).get("created").getAsInt();
    }
}
