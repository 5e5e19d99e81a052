/*
 * Checks that a Zone parsed from a backend zone listing gets the right corners and that its
 * Parcelable round trip keeps them. Gson fills the definition, createLatLngFromDefinition derives
 * four corner LatLngs from it, and assertFields runs on the zone and on its parcel copy.
 */
package com.jalvovio.findmyscout.data_models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoneTest {

    /** A zone read from the backend's [[lng, lat], [lng, lat]] definition gets the right corners and keeps them, its name, id and address through a parcel. */
    @Test
    public void parsesDefinitionAndSurvivesParcel() {
        FetchZoneResponse response = new Gson().fromJson("{\"meta\": {\"total_count\": 1}, \"objects\": [{\"id\": 3,"
                + " \"name\": \"Camp\", \"definition\": [[-122.42, 37.78], [-122.40, 37.76]], \"on_device_id\": 0}]}",
                FetchZoneResponse.class);
        Zone zone = response.getObjects().get(0);
        // The corners are derived, not parsed, so this call must come before the checks; the
        // address is set by hand because the JSON has none.
        zone.createLatLngFromDefinition();
        zone.setAddress("1 Camp Road");
        // on_device_id is checked only on the parsed zone, not on the parcel copy.
        assertEquals(0, zone.getOnDeviceId());
        assertFields(zone);

        Parcel parcel = Parcel.obtain();
        zone.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertFields(Zone.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    private static void assertFields(Zone zone) {
        assertEquals("Camp", zone.getName());
        assertEquals(3, zone.getId());
        assertEquals("1 Camp Road", zone.getAddress());
        // Each definition point is [lng, lat]; from (-122.42, 37.78) and (-122.40, 37.76) the
        // corners come out as top-left (37.78, -122.42), top-right (37.78, -122.40), bottom-right
        // (37.76, -122.40) and bottom-left (37.76, -122.42).
        assertArrayEquals(new double[]{-122.42, 37.78}, zone.getDefinition()[0], 0);
        assertArrayEquals(new double[]{-122.40, 37.76}, zone.getDefinition()[1], 0);
        assertEquals(new LatLng(37.78, -122.42), zone.getLatLngTopLeft());
        assertEquals(new LatLng(37.78, -122.40), zone.getLatLngTopRight());
        assertEquals(new LatLng(37.76, -122.40), zone.getLatLngBottomRight());
        assertEquals(new LatLng(37.76, -122.42), zone.getLatLngBottomLeft());
    }
}
