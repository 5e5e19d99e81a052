/*
 * Holds one alert: its creation time, kind and message text, plus device, alert and zone ids. The
 * constructor sets only the three strings, so the ids stay 0 unless filled in some other way.
 */
package com.jalvovio.findmyscout.data_models;

public class Alert {
    private String created;
    private String kind;
    private String message;
    private int device_id;
    private int id;
    private int zone_id;

    public Alert(String created, String kind, String message) {
        this.created = created;
        this.kind = kind;
        this.message = message;
    }

    public String getCreatedDate() {
        return created;
    }

    public String getType() {
        return kind;
    }

    public String getMessage() {
        return message;
    }

    public int getDevice_id() {
        return device_id;
    }

    public int getId() {
        return id;
    }

    public int getZone_id() {
        return zone_id;
    }
}
