/*
 * Supplies the four tab pages of BaseTabBarActivity's pager: Home, Alerts, Zones and Settings at
 * positions 0 to 3, the order of the bottom-bar items a to d. FragmentPagerAdapter tags each page
 * "android:switcher:<pagerId>:<position>", the tag BaseTabBarActivity looks its pages up by.
 */
package com.jalvovio.findmyscout.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalvovio.findmyscout.fragments.AlertsFragment;
import com.jalvovio.findmyscout.fragments.HomeFragment;
import com.jalvovio.findmyscout.fragments.SettingsFragment;
import com.jalvovio.findmyscout.fragments.ZonesFragment;

public class FindMyScoutPagerAdapter extends FragmentPagerAdapter {

    public FindMyScoutPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new AlertsFragment();
            case 2:
                return new ZonesFragment();
            default:
                return new SettingsFragment();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
