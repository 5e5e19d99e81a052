/*
 * Wraps a fetched zone list: a Meta value plus the list of Zone objects.
 */
package com.jalvovio.findmyscout.data_models;

import java.util.ArrayList;

public class FetchZoneResponse {
    private Meta meta;
    private ArrayList<Zone> objects;

    public Meta getMeta() {
        return meta;
    }

    public ArrayList<Zone> getObjects() {
        return objects;
    }
}
