/*
 * Stand-in for the square-camera library's CameraActivity. The camera is a device, so this
 * activity "takes" a square photo at once: it writes a plain one-colour placeholder image to the
 * app's cache folder and returns RESULT_OK with the image's file Uri as the result intent's data,
 * then finishes. If the image cannot be written it returns RESULT_CANCELED.
 */
package com.desmond.squarecamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends Activity {

    private static final String TAG = "CameraActivity";
    private static final int PHOTO_SIZE = 64;
    private static final int PHOTO_COLOR = Color.rgb(120, 144, 156);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bitmap photo = Bitmap.createBitmap(PHOTO_SIZE, PHOTO_SIZE, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO_COLOR);
        File photoFile = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(photoFile)));
        } catch (IOException e) {
            Log.e(TAG, "Could not write the photo", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
