package com.jalvovio.findmyscout.shared;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.jalvovio.findmyscout.activities.BaseTabBarActivity;
import com.jalvovio.findmyscout.data_models.Zone;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Static helpers shared by the activities, fragments and adapters: permissions, marker bitmaps,
 * alerts, the scout-to-zone map, zone drawing, times and headings.
 */
public class GeneralHelper {

    private static final String[] HEADINGS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    /**
     * True when the fine location permission is granted.
     */
    public static boolean checkPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Draws the drawable at its intrinsic size, so a color filter or alpha set on it is kept in the
     * bitmap. A drawable without an intrinsic size, such as a shape without a size, becomes 1x1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Crops the largest centred circle out of the bitmap; outside it the result is transparent.
     */
    public static Bitmap roundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    /**
     * A builder with the title, the message and an OK button that closes the dialog; callers add
     * their own buttons and show or create it.
     */
    public static AlertDialog.Builder buildAlert(String title, String message, Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("OK", null);
    }

    /**
     * Records that the zone is attached to the scout in the activity's scoutIdToZoneIdMap; a zone
     * already listed for the scout is not added twice. The context must be a BaseTabBarActivity.
     */
    public static void addZoneIdToDeviceMap(Context context, int scoutId, int zoneId) {
        BaseTabBarActivity activity = (BaseTabBarActivity) context;
        ArrayList<Integer> zoneIdList = activity.scoutIdToZoneIdMap.get(scoutId);
        if (zoneIdList == null) {
            zoneIdList = new ArrayList<>();
            activity.scoutIdToZoneIdMap.put(scoutId, zoneIdList);
        }
        if (!zoneIdList.contains(zoneId)) {
            zoneIdList.add(zoneId);
        }
    }

    /**
     * Removes the zone from the scout's list in the activity's scoutIdToZoneIdMap. The context must
     * be a BaseTabBarActivity.
     */
    public static void removeZoneIdFromDeviceMap(Context context, int scoutId, int zoneId) {
        BaseTabBarActivity activity = (BaseTabBarActivity) context;
        ArrayList<Integer> zoneIdList = activity.scoutIdToZoneIdMap.get(scoutId);
        if (zoneIdList != null) {
            // Boxed, so the zone id is removed rather than the entry at that index.
            zoneIdList.remove(Integer.valueOf(zoneId));
        }
    }

    /**
     * Draws every zone of the activity's zonesList on the map.
     */
    public static void buildAllZones(BaseTabBarActivity activity, GoogleMap map) {
        for (Zone zone : activity.zonesList) {
            buildZone(activity, map, zone);
        }
    }

    /**
     * Draws the zone's rectangle through its four corners and puts a marker at its centre, titled
     * with the zone's name. The marker has no tag, and its snippet is the address, never a number:
     * the map screens tell scout markers from zone markers that way.
     */
    public static void buildZone(BaseTabBarActivity activity, GoogleMap map, Zone zone) {
        map.addPolygon(new PolygonOptions()
                .add(zone.getLatLngTopLeft(), zone.getLatLngTopRight(),
                        zone.getLatLngBottomRight(), zone.getLatLngBottomLeft())
                .strokeColor(Color.BLUE)
                .strokeWidth(3)
                .fillColor(Color.argb(50, 0, 0, 255)));

        LatLng center = new LatLng(
                (zone.getLatLngTopLeft().latitude + zone.getLatLngBottomRight().latitude) / 2,
                (zone.getLatLngTopLeft().longitude + zone.getLatLngBottomRight().longitude) / 2);
        map.addMarker(new MarkerOptions()
                .position(center)
                .title(zone.getName())
                .snippet(zone.getAddress()));
    }

    /**
     * Reads the backend's UTC time (ISO form, e.g. "2018-05-01T14:05:00" with or without fractional
     * seconds) and formats it in the device's time zone with a Joda pattern, e.g. "h:mm aa".
     */
    public static String utcToLocalDate(String utcTime, String pattern) {
        DateTime utcDateTime = new DateTime(utcTime, DateTimeZone.UTC);
        return DateTimeFormat.forPattern(pattern).print(utcDateTime.withZone(DateTimeZone.getDefault()));
    }

    /**
     * The nearest of the eight compass points; 0 is N and 90 is E, e.g. 30 gives NE and 350 gives
     * N.
     */
    public static String convertHeadingToAbbreviatedString(int degrees) {
        int normalized = ((degrees % 360) + 360) % 360;
        return HEADINGS[(int) Math.round(normalized / 45.0) % 8];
    }
}
