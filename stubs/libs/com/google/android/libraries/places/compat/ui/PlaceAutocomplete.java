/*
 * Stand-in for the Places SDK compatibility library's PlaceAutocomplete: the search screen is
 * Google's, so IntentBuilder makes an implicit intent (ACTION_PLACE_AUTOCOMPLETE, which nothing
 * here handles) and getPlace / getStatus read the result intent's extras, whose keys are the
 * EXTRA_ constants below.
 */
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;

public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    /** The result code of a search that failed (Activity.RESULT_FIRST_USER + 1). */
    public static final int RESULT_ERROR = 2;

    public static final String ACTION_PLACE_AUTOCOMPLETE =
            "com.google.android.libraries.places.compat.ui.PLACE_AUTOCOMPLETE";
    public static final String EXTRA_MODE = "place_autocomplete_mode";
    public static final String EXTRA_PLACE_NAME = "place_name";
    public static final String EXTRA_PLACE_LATITUDE = "place_latitude";
    public static final String EXTRA_PLACE_LONGITUDE = "place_longitude";
    public static final String EXTRA_STATUS_MESSAGE = "status_message";

    private PlaceAutocomplete() {
    }

    /** Null when the intent carries no place. */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_PLACE_LATITUDE)
                || !intent.hasExtra(EXTRA_PLACE_LONGITUDE)) {
            return null;
        }
        return new Place(intent.getStringExtra(EXTRA_PLACE_NAME),
                new LatLng(intent.getDoubleExtra(EXTRA_PLACE_LATITUDE, 0),
                        intent.getDoubleExtra(EXTRA_PLACE_LONGITUDE, 0)));
    }

    /** Null when there is no intent. */
    public static Status getStatus(Context context, Intent intent) {
        if (intent == null) return null;
        return new Status(intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    public static class IntentBuilder {

        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity) {
            return new Intent(ACTION_PLACE_AUTOCOMPLETE).putExtra(EXTRA_MODE, mode);
        }
    }
}
