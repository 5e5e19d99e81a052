/*
 * Wraps fetched scout history: a Meta value plus the list of ScoutHistory records.
 */
package com.jalvovio.findmyscout.data_models;

import java.util.ArrayList;

public class FetchScoutHistoryResponse {
    private Meta meta;
    private ArrayList<ScoutHistory> objects;

    public Meta getMeta() {
        return meta;
    }

    public ArrayList<ScoutHistory> getObjects() {
        return objects;
    }
}
