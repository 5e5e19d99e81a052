/*
 * Wraps a fetched page of alerts: a Meta value plus the list of Alert objects.
 */
package com.jalvovio.findmyscout.data_models;

import java.util.ArrayList;

public class FetchAlertsResponse {
    private Meta meta;
    private ArrayList<Alert> objects;

    public Meta getMeta() {
        return meta;
    }

    public ArrayList<Alert> getObjects() {
        return objects;
    }
}
