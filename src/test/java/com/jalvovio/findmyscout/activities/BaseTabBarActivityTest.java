/*
 * Robolectric tests of the tab bar activity against the local test backend. Each test makes a
 * fresh user with TestBackend.newUser, gets a key from login and starts the tab bar with that
 * pair. It then checks either backend state (the stored push tokens) or the activity itself
 * (nested fragments, finishing, the next started intent, the stored preferences). Backend answers
 * arrive asynchronously and fragment transactions run on the main looper, so checks go through
 * waitUntil and settle rather than asserting at once.
 */
package com.jalvovio.findmyscout.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.TestBackend;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseTabBarActivityTest {

    // Starts the backend and sets findmyscout.host before the app first reads Constants.
    private final String host = TestBackend.SERVER.url();

    /** The push token is sent to the backend when the tab bar starts. */
    @Test
    public void pushTokenSentAtStart() {
        String email = TestBackend.newUser();
        TestBackend.tabBar(email, TestBackend.login(email));
        String token = FirebaseInstanceId.getInstance().getToken();
        // Passes only when the backend holds exactly one token for this user, equal to this
        // device's token; a missing or second registration keeps the condition false.
        TestBackend.waitUntil(() -> TestBackend.SERVER.tokens(email).equals(Collections.singletonList(token)));
    }

    /** Back pops a scout detail, then a settings child screen, and only then leaves the activity. */
    @Test
    public void backPopsNestedScreensFirst() {
        String email = TestBackend.newUser();
        String key = TestBackend.login(email);
        // The tracker is seeded with one position five minutes old, so the scout has a location to
        // show.
        String ident = TestBackend.newTracker("{\"fixes\": [{\"minutes_ago\": 5, \"lat\": 37.77, \"lng\": -122.41}]}");
        TestBackend.addScout(email, key, ident, "Rex");
        BaseTabBarActivity activity = TestBackend.tabBar(email, key).get();

        ListView list = activity.findViewById(R.id.home_list);
        // The list fills from an asynchronous fetch, so the click waits for exactly one row;
        // getView builds a fresh row to pass to performItemClick.
        TestBackend.waitUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TestBackend.settle();
        // Page 0 is the home tab; screens pushed over it live on its child fragment manager, which
        // is why the detail is looked up there and not on the activity's manager.
        FragmentManager home = page(activity, 0);
        assertNotNull(home.findFragmentByTag("ScoutDetailFragment"));
        // The first back must pop the detail and leave the activity running.
        activity.onBackPressed();
        TestBackend.settle();
        assertNull(home.findFragmentByTag("ScoutDetailFragment"));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.d).performClick();
        // After the click the settings list is in the view tree; row 1 is the entry whose screen
        // is found as MyAccountFragment on page 3's child manager.
        ListView settingsList = activity.findViewById(R.id.settings_list_view);
        settingsList.performItemClick(settingsList.getAdapter().getView(1, null, settingsList), 1, 1);
        TestBackend.settle();
        FragmentManager settings = page(activity, 3);
        assertNotNull(settings.findFragmentByTag("MyAccountFragment"));
        activity.onBackPressed();
        TestBackend.settle();
        assertNull(settings.findFragmentByTag("MyAccountFragment"));
        assertFalse(activity.isFinishing());

        // With no nested screen left on either page, this back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A call answered 401 (a wrong key) clears the stored credentials and opens sign-in. */
    @Test
    public void unauthorizedReturnsToSignIn() {
        String email = TestBackend.newUser();
        TestBackend.login(email);
        // The account and its real key exist, but both the stored preferences and the launch use
        // "wrong", so the tab bar's first authenticated call is answered 401.
        prefs().edit().putString("username", email).putString("apiKey", "wrong").commit();
        BaseTabBarActivity activity = TestBackend.tabBar(email, "wrong").get();
        // The 401 arrives asynchronously, so finishing is polled rather than asserted.
        TestBackend.waitUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertNull(prefs().getString("username", null));
        assertNull(prefs().getString("apiKey", null));
        // Starting sign-in from the captured intent checks that, with the credentials cleared, it
        // stays open instead of forwarding straight back to the tab bar.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        assertFalse(signIn.isFinishing());
    }

    /**
     * Finds a pager page by the tag FragmentPagerAdapter gives it, "android:switcher:<pager
     * id>:<position>", and returns that page's child manager; a page never created yields null
     * from findFragmentByTag and a NullPointerException here.
     */
    private static FragmentManager page(BaseTabBarActivity activity, int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":" + position)
                .getChildFragmentManager();
    }

    /**
     * The default preferences of the Robolectric application, the store whose "username" and
     * "apiKey" entries the tests check.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
