/*
 * Robolectric tests of the settings tab. Each test signs in a new user, switches the tab bar to
 * settings and taps rows of its list by position. It then checks where that row leads: the account
 * page, another tab with its list showing, or a web page. A fixed screen size keeps the row layout
 * predictable, and one test shortens the screen so that the list has to scroll.
 */
package com.jalvovio.findmyscout.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.TestBackend;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsFragmentTest {

    /**
     * Kept from open so that the account test can compare the shown username with it.
     */
    private String email;
    private BaseTabBarActivity activity;
    private SettingsFragment settings;

    /** My Account opens the account page showing the signed-in username. */
    @Test
    public void myAccountShowsUsername() {
        open();
        click(1);
        MyAccountFragment account = (MyAccountFragment) settings.getChildFragmentManager().findFragmentByTag("MyAccountFragment");
        ListView list = account.getView().findViewById(R.id.my_account_list_view);
        // The account list fills only after the account data arrives; row 1 holds the username.
        TestBackend.waitUntil(() -> list.getChildCount() == 2);
        assertEquals(email, ((TextView) list.getChildAt(1).findViewById(R.id.settings_cell_name)).getText().toString());
    }

    /** My Scouts and My Zones switch to the home and zones tabs with their lists shown. */
    @Test
    public void myScoutsAndMyZonesJumpToTheirLists() {
        open();
        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        BottomNavigationView bar = activity.findViewById(R.id.bottom_nav_bar);
        click(2);
        assertEquals(0, pager.getCurrentItem());
        // Position 2 switches the pager to page 0 and selects the bottom bar's item a.
        assertEquals(R.id.a, bar.getSelectedItemId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_list_container).getVisibility());
        // Returns to the settings tab first, since position 3 has to be tapped on the settings
        // list, which the jump to home left.
        activity.findViewById(R.id.d).performClick();
        click(3);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.id.c, bar.getSelectedItemId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.zones_list_container).getVisibility());
    }

    /** Setup, FAQ and Privacy Policy open the web page with its title and address. */
    @Test
    public void webPagesOpenWithTitleAndUrl() {
        open();
        String[][] pages = {
                {"5", activity.getString(R.string.setup), "https://tracker-site.example/setup"},
                {"6", activity.getString(R.string.faq), "https://tracker-site.example/faq"},
                {"7", activity.getString(R.string.privacy_policy), "https://tracker-site.example/company/privacy-policy"}};
        for (String[] page : pages) {
            click(Integer.parseInt(page[0]));
            View web = settings.getChildFragmentManager().findFragmentByTag("WebViewFragment").getView();
            assertEquals(page[1], ((TextView) web.findViewById(R.id.webview_title)).getText().toString());
            assertEquals(page[2], shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
            // Closes the web page with its left button and settles, so the next row is tapped on
            // the settings list again.
            web.findViewById(R.id.webview_nav_button_left).performClick();
            TestBackend.settle();
        }
    }

    /** On a short screen, scrolling the list down and back draws each row in its own layout. */
    @Test
    @Config(qualifiers = "w360dp-h400dp-xhdpi")
    public void scrollingKeepsEachRowsLayout() {
        open();
        ListView list = settings.getView().findViewById(R.id.settings_list_view);
        // Scrolls 40 steps of 20 pixels down, then the same back up, so rows leave the screen and
        // return; a list that reuses row views could then draw a row in another row's layout.
        for (int dy : new int[] {20, -20}) {
            for (int i = 0; i < 40; i++) {
                list.scrollListBy(dy);
            }
        }
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals("My Account", ((TextView) list.getChildAt(1).findViewById(R.id.settings_cell_name)).getText().toString());
    }

    private void open() {
        email = TestBackend.newUser();
        activity = TestBackend.tabBar(email, TestBackend.login(email)).get();
        // d selects the settings tab, whose fragment is found at pager position 3 by the pager
        // adapter's tag.
        activity.findViewById(R.id.d).performClick();
        settings = (SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":3");
    }

    private void click(int position) {
        ListView list = settings.getView().findViewById(R.id.settings_list_view);
        // A ListView's children are only the rows on screen, so the child index is the list
        // position minus the first visible position; the position doubles as the row id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        TestBackend.settle();
    }
}
