/*
 * Tests adding a scout by a typed id and by a scan result, and how the id field formats what is
 * typed. openAddScout runs before each test: it signs a new user in, starts the tab bar, takes the
 * home page by its pager tag, clicks its right then left nav buttons and settles, leaving
 * AddScoutFragment on the activity's own fragment manager with its id field captured. type and
 * delete edit the field's Editable one character at a time, so formatting reacts to each keystroke
 * as it would from a keyboard. A successful add is judged both by the home list row and by the
 * backend's device count.
 */
package com.jalvovio.findmyscout.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.TestBackend;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddScoutFragmentTest {

    private String email;
    private String key;
    private BaseTabBarActivity activity;
    private HomeFragment home;
    private AddScoutFragment addScout;
    private EditText idField;

    @Before
    public void openAddScout() {
        email = TestBackend.newUser();
        key = TestBackend.login(email);
        activity = TestBackend.tabBar(email, key).get();
        home = (HomeFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":0");
        home.getView().findViewById(R.id.home_nav_button_right).performClick();
        home.getView().findViewById(R.id.home_nav_button_left).performClick();
        TestBackend.settle();
        // The add screen is looked up on the activity's manager, not on the home page's child
        // manager.
        addScout = (AddScoutFragment) activity.getSupportFragmentManager().findFragmentByTag("AddScoutFragment");
        idField = addScout.getView().findViewById(R.id.scout_id_edit_text);
    }

    /** Job: a typed id is dash-formatted and adds the scout; a short id gets the invalid-id toast. */
    @Test
    public void addsScoutByTypedId() {
        // "{}" seeds a tracker with no data; only its ident is used.
        String ident = TestBackend.newTracker("{}");
        // Three characters are too short, so the add is refused with a toast and nothing reaches
        // the list.
        type(ident.substring(0, 3).toLowerCase());
        clickAdd();
        assertEquals("Enter a valid scout id", ShadowToast.getTextOfLatestToast());

        // The rest is typed with dashes removed and must come out as exactly the backend's ident,
        // so the field's dash placement has to match it; e.g. "abc" then "defghijkl" gives
        // "ABCD-EFGH-IJKL".
        type(ident.replace("-", "").substring(3).toLowerCase());
        assertEquals(ident, idField.getText().toString());
        clickAdd();
        waitForListedScout("New Scout");
        // A successful add also removes the add screen.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AddScoutFragment"));
    }

    /** Job: the scanner's result fills the id field and adds the scout. */
    @Test
    public void addsScoutByScanResult() {
        String ident = TestBackend.newTracker("{}");
        addScout.getView().findViewById(R.id.add_scout_by_qr_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The scanner is started for a result; receiveResult hands back RESULT_OK with a
        // "SCAN_RESULT" extra.
        Intent scan = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", ident));
        assertEquals(ident, idField.getText().toString());
        clickAdd();
        waitForListedScout("New Scout");
    }

    /** The id rules: upper case, a dash after 4 and 8 characters, dashes removed on delete and put back on typing, 14 at most. */
    @Test
    public void formatsScoutIdAsTyped() {
        type("abcd");
        assertEquals("ABCD-", idField.getText().toString());
        // Nine more characters are typed but only eight fit, so the last "m" is dropped at 14
        // characters.
        type("efghijklm");
        assertEquals("ABCD-EFGH-IJKL", idField.getText().toString());

        // Deleting "IJKL" also removes the dash before it, giving "ABCD-EFGH" rather than
        // "ABCD-EFGH-".
        delete(4);
        assertEquals("ABCD-EFGH", idField.getText().toString());
        delete(4);
        assertEquals("ABCD", idField.getText().toString());
        // The dash is put back before the new character.
        type("x");
        assertEquals("ABCD-X", idField.getText().toString());

        type("yzwv");
        assertEquals("ABCD-XYZW-V", idField.getText().toString());
        // One delete takes "V" and its dash together.
        delete(1);
        assertEquals("ABCD-XYZW", idField.getText().toString());
        type("q");
        assertEquals("ABCD-XYZW-Q", idField.getText().toString());
    }

    private void type(String chars) {
        for (char c : chars.toCharArray()) {
            idField.getText().append(c);
        }
    }

    private void delete(int count) {
        for (int i = 0; i < count; i++) {
            // The Editable is read afresh on each pass because its length changes after every
            // delete.
            Editable text = idField.getText();
            text.delete(text.length() - 1, text.length());
        }
    }

    private void clickAdd() {
        addScout.getView().findViewById(R.id.add_scout_by_id_button).performClick();
    }

    /**
     * Waits for a single row showing that name, then checks that the backend lists exactly one
     * device for the user, so the scout was not added twice.
     */
    private void waitForListedScout(String name) {
        ListView list = home.getView().findViewById(R.id.home_list);
        TestBackend.waitUntil(() -> list.getChildCount() == 1
                && name.equals(((TextView) list.getChildAt(0).findViewById(R.id.scout_name)).getText().toString()));
        assertEquals(1, TestBackend.request("GET", "device", email, key, null).getAsJsonArray("objects").size());
    }
}
