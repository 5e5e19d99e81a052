/*
 * Holds one recorded scout position with its accuracy, altitude, battery, fix and record times,
 * heading, satellite count, speed and temperature. Values come in only through the Parcel
 * constructor. After that, address is the only field that can change, through its setter.
 * writeToParcel and the Parcel constructor list the fields in the same order, with address last in
 * both.
 */
package com.jalvovio.findmyscout.data_models;

import android.os.Parcel;
import android.os.Parcelable;

public class ScoutHistory implements Parcelable {
    private int accu;
    private int alt;
    private int battery;
    private String fix_time;
    private int heading;
    private double lat;
    private double lng;
    private int nsats;
    private int ptl_elapsed;
    /**
     * Starts as an empty string, but the Parcel constructor overwrites it with whatever string was
     * written, which may be null.
     */
    private String address = "";
    private String record_time;
    private double speed;
    private int temperature;


    /**
     * The only constructor. Each read must match the type and position of the matching write in
     * writeToParcel; moving or dropping one field shifts every value after it.
     */
    public ScoutHistory(Parcel in) {
        this.accu = in.readInt();
        this.alt = in.readInt();
        this.battery = in.readInt();
        this.fix_time = in.readString();
        this.heading = in.readInt();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.nsats = in.readInt();
        this.ptl_elapsed = in.readInt();
        this.record_time = in.readString();
        this.speed = in.readDouble();
        this.temperature = in.readInt();
        // Read last because it is written last, so it can be filled in later without changing the
        // order of the earlier fields.
        this.address = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.accu);
        dest.writeInt(this.alt);
        dest.writeInt(this.battery);
        dest.writeString(this.fix_time);
        dest.writeInt(this.heading);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeInt(this.nsats);
        dest.writeInt(this.ptl_elapsed);
        dest.writeString(this.record_time);
        dest.writeDouble(this.speed);
        dest.writeInt(this.temperature);
        dest.writeString(this.address);

    }

    /**
     * Android uses this static CREATOR to rebuild ScoutHistory objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ScoutHistory> CREATOR = new Parcelable.Creator<ScoutHistory>() {
        @Override
        public ScoutHistory createFromParcel(Parcel source) {
            return new ScoutHistory(source);
        }

        @Override
        public ScoutHistory[] newArray(int size) {
            return new ScoutHistory[size];
        }
    };

    public int getAccu() {
        return accu;
    }

    public int getAlt() {
        return alt;
    }

    public int getBattery() {
        return battery;
    }

    public String getFix_time() {
        return fix_time;
    }

    public int getHeading() {
        return heading;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getNsats() {
        return nsats;
    }

    public int getPtl_elapsed() {
        return ptl_elapsed;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Lets a caller attach a text address to a record after it has been built.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns the record time exactly as stored; nothing here parses it.
     */
    public String getRecordTime() {
        return record_time;
    }

    public double getSpeed() {
        return speed;
    }

    public int getTemperature() {
        return temperature;
    }
}
