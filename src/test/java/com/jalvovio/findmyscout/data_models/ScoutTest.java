/*
 * Checks that a Scout built from a backend device entry gets every value right and that its
 * Parcelable round trip keeps them. Gson parses the listing into FetchScoutsResponse, the first
 * object's attrs and id build the Scout, and the same assertFields runs on the original and on the
 * copy read back from a Parcel.
 */
package com.jalvovio.findmyscout.data_models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoutTest {

    /** A scout read from a backend device's attrs (on/off switches, numbers as strings) keeps every field through a parcel. */
    @Test
    public void parsesAttrsAndSurvivesParcel() {
        // Every attrs value is a string: "on"/"off" must become true/false, "12" and "60" ints and
        // "5.31" a double, while the id 7 comes from the object, not from attrs.
        FetchScoutsResponse response = new Gson().fromJson("{\"meta\": {\"total_count\": 1}, \"objects\": [{\"id\": 7,"
                + " \"name\": \"Rover\", \"attrs\": {\"name\": \"Rover\", \"armed\": \"on\", \"battery_save\": \"off\","
                + " \"color\": \"#ff8800\", \"marker\": \"12\", \"rate\": \"60\", \"sound\": \"sound2\", \"hardware_rev\": \"5.31\"}}]}",
                FetchScoutsResponse.class);
        FetchScoutsResponse.ScoutResponse device = response.getObjects().get(0);
        Scout scout = new Scout(device.getAttrs(), device.getId());
        assertFields(scout);

        Parcel parcel = Parcel.obtain();
        scout.writeToParcel(parcel, 0);
        // Reading starts at the current position, so it is rewound to 0; otherwise
        // createFromParcel would read from the end of the written data.
        parcel.setDataPosition(0);
        assertFields(Scout.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    private static void assertFields(Scout scout) {
        assertEquals("Rover", scout.getName());
        assertEquals(7, scout.getId());
        assertTrue(scout.isArmed());
        assertFalse(scout.isBatterySaveOn());
        assertEquals("#ff8800", scout.getColor());
        assertEquals(12, scout.getMarker());
        assertEquals(60, scout.getRate());
        assertEquals("sound2", scout.getSound());
        // A delta of 0 demands exact equality, which holds because the parcel carries the double
        // unchanged.
        assertEquals(5.31, scout.getVersion(), 0);
    }
}
