/*
 * Holds one scout's settings, either built from an attribute map of strings or rebuilt from a
 * Parcel. The map constructor parses text values into flags and numbers. writeToParcel and the
 * Parcel constructor must keep the same field order, since a Parcel is read back in exactly the
 * order it was written. The photo Uri is set only through its setter and is not part of the
 * parcel.
 */
package com.jalvovio.findmyscout.data_models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class Scout implements Parcelable {
    private String name;
    private int id;
    private boolean armed;
    private Uri photoUri;
    private boolean battery_save;
    private String color;
    private int marker;
    private int rate;
    private String sound;
    private Double version;

    /**
     * Each key must be present: armed and battery_save call equals on the value, so a missing key
     * throws NullPointerException. A flag is true only for the exact value "on". Numeric fields
     * arrive as strings, so "5" for rate gives 5 and "1.2" for hardware_rev gives 1.2, while
     * non-numeric text throws NumberFormatException.
     */
    public Scout(HashMap<String, Object> hashMap, int id) {
        this.name = (String) hashMap.get("name");
        this.armed = (hashMap.get("armed").equals("on"));
        this.battery_save = (hashMap.get("battery_save").equals("on"));
        this.color = (String) hashMap.get("color");
        this.marker = Integer.valueOf((String) hashMap.get("marker"));
        this.rate = Integer.valueOf((String) hashMap.get("rate"));
        this.sound = (String) hashMap.get("sound");
        this.version = Double.valueOf( (String) hashMap.get("hardware_rev"));
        this.id = id;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; photoUri is not read, so a scout
     * passed through a Parcel has it null.
     */
    public Scout(Parcel in) {

        this.name = in.readString();
        this.id = in.readInt();
        // Booleans travel as ints, and only 1 reads back as true.
        this.armed = (in.readInt() == 1);
        this.battery_save = (in.readInt() == 1);
        this.color = in.readString();
        this.marker = in.readInt();
        this.rate = in.readInt();
        this.sound = in.readString();
        this.version = in.readDouble();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.id);
        dest.writeInt(this.armed ? 1 : 0);
        dest.writeInt(this.battery_save ? 1 : 0);
        dest.writeString(this.color);
        dest.writeInt(this.marker);
        dest.writeInt(this.rate);
        dest.writeString(this.sound);
        // version is a boxed Double and is unboxed here, so a scout with no version can't be
        // written.
        dest.writeDouble(this.version);
    }

    /**
     * Android's Parcelable machinery looks up this static CREATOR field to rebuild Scout objects
     * and arrays.
     */
    public static final Parcelable.Creator<Scout> CREATOR = new Parcelable.Creator<Scout>() {
        @Override
        public Scout createFromParcel(Parcel source) {
            return new Scout(source);
        }

        @Override
        public Scout[] newArray(int size) {
            return new Scout[size];
        }
    };

    public String getName() {
        return name;
    }

    public boolean isArmed() {
        return armed;
    }

    public boolean isBatterySaveOn() {
        return battery_save;
    }

    public String getColor() {
        return color;
    }

    public int getRate() {
        return rate;
    }

    public String getSound() {
        return sound;
    }

    public int getMarker() {
        return marker;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setArmed(boolean armed) {
        this.armed = armed;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public void setBatterySave(boolean battery_sav) {
        this.battery_save = battery_sav;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setMarker(int marker) {
        this.marker = marker;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public Double getVersion() {
        return version;
    }
}
