package com.jalvovio.findmyscout.data_models;

/**
 * The "meta" block of the backend's list responses; only the total count is read.
 */
public class Meta {
    private int total_count;

    public int getTotalCount() {
        return total_count;
    }
}
