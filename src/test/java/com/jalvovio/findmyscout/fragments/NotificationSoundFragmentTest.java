/*
 * Tests the notification sound picker, reached from a scout's detail screen. openPicker creates a
 * new user with one scout "Rover", opens its detail from home's list, and taps detail row 6 to
 * push the picker onto home's child fragment manager. It also fills the fields the tests read
 * later. One test checks that a tap ticks only the chosen sound and that saving the detail writes
 * it to the backend. The other reads the picker's private mediaPlayer field to check that every
 * preview player is released, whether it is replaced by the next tap or left behind when the
 * picker closes.
 */
package com.jalvovio.findmyscout.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.TestBackend;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationSoundFragmentTest {

    /**
     * email, key and home are set only by openPicker, so each test calls it before using them.
     */
    private String email;
    private String key;
    private HomeFragment home;

    /** Job: choosing a sound ticks it, the detail offers Save, and saving sends it to the backend. */
    @Test
    public void choosesAndSavesSound() {
        NotificationSoundFragment picker = openPicker();
        ScoutDetailFragment detail = (ScoutDetailFragment) home.getChildFragmentManager().findFragmentByTag("ScoutDetailFragment");
        ListView sounds = picker.getView().findViewById(R.id.notification_sound_list_view);
        // A tap on the third sound row: the view, position 2 and id 2.
        sounds.performItemClick(sounds.getChildAt(2), 2, 2);
        TestBackend.settle();
        // Only the checkbox at index 2 may be ticked, which catches rows that keep a stale tick.
        for (int i = 0; i < sounds.getChildCount(); i++) {
            assertEquals(i == 2, ((CheckBox) sounds.getChildAt(i).findViewById(R.id.notification_sound_checkbox)).isChecked());
        }
        // The detail's right nav button becomes visible once a sound is chosen; it is the Save
        // pressed below.
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.scout_detail_nav_button_right).getVisibility());

        // Leaves the picker and goes back to the detail; settle lets that transaction finish.
        picker.getView().findViewById(R.id.notification_sound_nav_button_left).performClick();
        TestBackend.settle();
        detail.getView().findViewById(R.id.scout_detail_nav_button_right).performClick();
        // Waits for the detail to close before the backend is read.
        TestBackend.waitUntil(() -> home.getChildFragmentManager().findFragmentByTag("ScoutDetailFragment") == null);
        // The device attrs on the backend must hold "sound2" for the row at index 2.
        assertEquals("sound2", TestBackend.request("GET", "device", email, key, null)
                .getAsJsonArray("objects").get(0).getAsJsonObject().getAsJsonObject("attrs").get("sound").getAsString());
    }

    /** A preview's player is released when another sound is tapped, and the last one when the screen is left. */
    @Test
    public void releasesPreviewPlayers() {
        NotificationSoundFragment picker = openPicker();
        ListView sounds = picker.getView().findViewById(R.id.notification_sound_list_view);
        sounds.performItemClick(sounds.getChildAt(1), 1, 1);
        // ReflectionHelpers reads the private field by name, so the field must keep the name
        // "mediaPlayer".
        MediaPlayer first = ReflectionHelpers.getField(picker, "mediaPlayer");
        sounds.performItemClick(sounds.getChildAt(2), 2, 2);
        MediaPlayer second = ReflectionHelpers.getField(picker, "mediaPlayer");
        // END is the state ShadowMediaPlayer enters on release(), so the second tap must have
        // released the first player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        picker.getView().findViewById(R.id.notification_sound_nav_button_left).performClick();
        TestBackend.settle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    /** Opens the sound row of the user's one scout, "Rover", from the scouts list. */
    private NotificationSoundFragment openPicker() {
        // ShadowMediaPlayer refuses a data source it has no MediaInfo for; returning an empty
        // MediaInfo for every source lets previews prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        email = TestBackend.newUser();
        key = TestBackend.login(email);
        TestBackend.addScout(email, key, TestBackend.newTracker("{}"), "Rover");
        BaseTabBarActivity activity = TestBackend.tabBar(email, key).get();
        home = (HomeFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":0");
        // The right nav button switches home from the map to the scout list.
        home.getView().findViewById(R.id.home_nav_button_right).performClick();
        ListView scouts = home.getView().findViewById(R.id.home_list);
        TestBackend.waitUntil(() -> scouts.getChildCount() == 1);
        scouts.performItemClick(scouts.getChildAt(0), 0, 0);
        TestBackend.settle();
        ListView detailRows = home.getChildFragmentManager().findFragmentByTag("ScoutDetailFragment").getView()
                .findViewById(R.id.scout_detail_list_view);
        // getView with a null convertView builds row 6, the sound row, even if the list has not
        // laid it out; that fresh view is passed as the clicked one.
        detailRows.performItemClick(detailRows.getAdapter().getView(6, null, detailRows), 6, 6);
        TestBackend.settle();
        return (NotificationSoundFragment) home.getChildFragmentManager().findFragmentByTag("NotificationSoundFragment");
    }
}
