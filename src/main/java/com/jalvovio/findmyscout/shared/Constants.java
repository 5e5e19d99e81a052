/*
 * Holds app-wide constants: the API host root, the permission and activity request codes, the
 * alert type and zone subtype strings, and three parallel lists of notification sounds.
 */
package com.jalvovio.findmyscout.shared;

import java.util.ArrayList;

/**
 * Contains the constants used throughout this project.
 */

public class Constants {
    // URL Roots
    public static final String HOST_ROOT = System.getProperty("findmyscout.host", "https://api.tracker-service.example/api/v1/");
    // Permissions Requests
    public static final int CAMERA_PERMISSION_REQUEST = 51;
    /**
     * Request codes only need to differ within the callback that receives them, so that results
     * can be told apart.
     */
    public static final int ACCESS_FINE_LOCATION_PERMISSION_REQUEST = 50;
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    // Alert Types
    public static final String BATTERY_TYPE = "battery",
            MESSAGE_TYPE = "message",
            MOVEMENT_TYPE = "movement",
            ZONE_TYPE = "zone";

    // Alert Zone Subtypes
    public static final String ENTERED_TYPE = "entered",
            EXITED_TYPE = "exited",
            ALL_TYPE = "all";

    /**
     * Display labels for the sounds; index i lines up with soundNames and soundFileList, so
     * "Dogged" at index 1 pairs with "sound1".
     */
    public static final ArrayList<String> soundLabels;

    static {
        soundLabels = new ArrayList<>();
        soundLabels.add("Default");
        soundLabels.add("Dogged");
        soundLabels.add("Insistent");
        soundLabels.add("Open");
        soundLabels.add("Sky High");
    }

    /**
     * Kept in the same order as soundLabels; in createNotification, "default" means no custom
     * sound and any other name is read as a raw resource name.
     */
    public static final ArrayList<String> soundNames;

    static {
        soundNames = new ArrayList<>();
        soundNames.add("default");
        soundNames.add("sound1");
        soundNames.add("sound2");
        soundNames.add("sound3");
        soundNames.add("sound4");
    }

    /**
     * Holds the same entries as soundNames, in the same order.
     */
    public static final ArrayList<String> soundFileList;

    static {
        soundFileList = new ArrayList<>();
        soundFileList.add("default");
        soundFileList.add("sound1");
        soundFileList.add("sound2");
        soundFileList.add("sound3");
        soundFileList.add("sound4");
    }
}
