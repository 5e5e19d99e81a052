/*
 * Robolectric tests of sign-in, sign-up, relaunch and logout against the test backend, driving
 * real views by id. type replaces an EditText's text, click calls performClick, and toasts are
 * read through ShadowToast. Both sign-in and sign-up success are checked by assertSignedIn: the
 * activity finishes, its next started intent targets the tab bar with "username" and "key" extras,
 * and the same pair sits in default preferences. The relaunch test chains two activity instances,
 * so stored credentials and the backend's push token are followed from login through logout.
 */
package com.jalvovio.findmyscout.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    // Starts the backend and sets findmyscout.host before the app first reads Constants.
    private final String host = TestBackend.SERVER.url();

    /** Sign in: empty fields and a wrong password are refused with toasts, then the tab bar opens. */
    @Test
    public void signInOpensTabBar() {
        // launch settles the main looper after setup, so startup fragment work is done before the
        // first click.
        SignInActivity activity = launch();
        // With both fields empty the email check is the one that answers; with an email but no
        // password, the password toast follows.
        click(activity, R.id.log_in_button);
        assertEquals("Enter a valid email address", ShadowToast.getTextOfLatestToast());

        String email = TestBackend.newUser();
        type(activity, R.id.sign_in_email, email);
        click(activity, R.id.log_in_button);
        assertEquals("Enter a valid password!", ShadowToast.getTextOfLatestToast());

        // A wrong password has to reach the backend, so its refusal toast is polled, and the
        // activity must stay open afterwards.
        type(activity, R.id.sign_in_password, "wrong");
        click(activity, R.id.log_in_button);
        TestBackend.waitUntil(() -> "Invalid username or password!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // "secret" is the password the backend accepts for a user made by newUser, as the relaunch
        // test also relies on.
        type(activity, R.id.sign_in_password, "secret");
        click(activity, R.id.log_in_button);
        assertSignedIn(activity, email);
    }

    /** Sign up: a taken email is refused, a new one is registered and signed in. */
    @Test
    public void signUpThenSignedIn() {
        SignInActivity activity = launch();
        click(activity, R.id.sign_up_button);
        // settle runs the pending transaction so SignUpFragment is attached before its fields are
        // looked up.
        TestBackend.settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SignUpFragment"));
        type(activity, R.id.sign_up_first_name, "Ann");
        type(activity, R.id.sign_up_last_name, "Lee");
        // newUser gives an address that is already registered, so create account must be refused
        // with the duplicate toast.
        type(activity, R.id.sign_up_email, TestBackend.newUser());
        type(activity, R.id.sign_up_password, "secret");
        click(activity, R.id.create_account_button);
        TestBackend.waitUntil(() -> "Email already in use".equals(ShadowToast.getTextOfLatestToast()));

        String email = "new" + System.nanoTime() + "@example.com";
        // Only the email field changes; names and password typed for the refused attempt stay in
        // place.
        type(activity, R.id.sign_up_email, email);
        click(activity, R.id.create_account_button);
        assertSignedIn(activity, email);
    }

    /** Relaunch skips sign-in; the Settings logout button clears the keys and removes the push token. */
    @Test
    public void relaunchStaysSignedInUntilSignOut() {
        String email = TestBackend.newUser();
        SignInActivity first = launch();
        type(first, R.id.sign_in_email, email);
        type(first, R.id.sign_in_password, "secret");
        click(first, R.id.log_in_button);
        // The first instance finishing means the credentials were stored, which the relaunch
        // depends on.
        TestBackend.waitUntil(first::isFinishing);

        SignInActivity relaunched = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // A new sign-in activity that finds stored credentials finishes during setup and forwards
        // straight to the tab bar.
        assertTrue(relaunched.isFinishing());
        Intent next = shadowOf(relaunched).getNextStartedActivity();
        assertEquals(BaseTabBarActivity.class.getName(), next.getComponent().getClassName());
        BaseTabBarActivity tabBar = Robolectric.buildActivity(BaseTabBarActivity.class, next).setup().get();
        // The tab bar sends the push token at start; waiting for it means logout has a token to
        // remove.
        TestBackend.waitUntil(() -> !TestBackend.SERVER.tokens(email).isEmpty());

        click(tabBar, R.id.d);
        // settle lets the page shown by the click lay out so the logout button can be found.
        TestBackend.settle();
        click(tabBar, R.id.logout_button);
        // Logout finishes the activity synchronously, with no wait, while the token removal on the
        // backend is asynchronous and polled below.
        assertTrue(tabBar.isFinishing());
        assertEquals(SignInActivity.class.getName(),
                shadowOf(tabBar).getNextStartedActivity().getComponent().getClassName());
        assertNull(prefs().getString("apiKey", null));
        assertNull(prefs().getString("username", null));
        TestBackend.waitUntil(() -> TestBackend.SERVER.tokens(email).isEmpty());
        // With the preferences cleared, a new sign-in activity no longer forwards and stays open.
        assertFalse(launch().isFinishing());
    }

    private static SignInActivity launch() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        TestBackend.settle();
        return activity;
    }

    /**
     * Compares the intent extras and stored preferences with the key TestBackend.login returns for
     * the same email, so it relies on login giving the same key for an email each time it is
     * called.
     */
    private static void assertSignedIn(SignInActivity activity, String email) {
        TestBackend.waitUntil(activity::isFinishing);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseTabBarActivity.class.getName(), intent.getComponent().getClassName());
        String key = TestBackend.login(email);
        assertEquals(email, intent.getStringExtra("username"));
        assertEquals(key, intent.getStringExtra("key"));
        assertEquals(email, prefs().getString("username", null));
        assertEquals(key, prefs().getString("apiKey", null));
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * setText replaces the whole field, so a second call on the same field leaves only the second
     * text.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * performClick calls the view's click listener directly, with no touch events.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
