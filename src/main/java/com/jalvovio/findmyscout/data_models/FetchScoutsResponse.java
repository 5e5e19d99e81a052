/*
 * Wraps a fetched scout list: a Meta value plus one ScoutResponse per scout.
 */
package com.jalvovio.findmyscout.data_models;

import java.util.ArrayList;
import java.util.HashMap;

public class FetchScoutsResponse {
    private Meta meta;
    private ArrayList<ScoutResponse> objects;

    public Meta getMeta() {
        return meta;
    }

    public ArrayList<ScoutResponse> getObjects() {
        return objects;
    }

    /**
     * Inner class, not static, so each instance belongs to an enclosing FetchScoutsResponse. It
     * keeps the scout's attributes as a map keyed by name, and its map and id match the two
     * arguments Scout's map constructor takes.
     */
    public class ScoutResponse {
        private int id;
        private String name;
        HashMap<String, Object> attrs;

        public HashMap<String, Object> getAttrs() {
            return attrs;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }


}
