/*
 * Describes a rectangular zone by two corner points and keeps all four corners as LatLng values
 * for use on a map. definition stores each point as longitude then latitude: row 0 is the start
 * and row 1 the end. The coordinate constructor derives the corners with
 * createLatLngFromDefinition. The Parcel path writes and reads the corners directly, so they come
 * back even if they no longer match definition.
 */
package com.jalvovio.findmyscout.data_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class Zone implements Parcelable {
    private String address;
    /**
     * Sets the id, which neither constructor takes from outside except through a Parcel.
     */
    public void setId(int id) {
        this.id = id;
    }

    private int id;
    private String name;
    private double[][] definition;
    private LatLng latLngTopLeft;
    private LatLng latLngTopRight;
    private LatLng latLngBottomRight;
    private LatLng latLngBottomLeft;
    /**
     * Defaults to -1; it has no setter and is not part of the parcel, so every Zone shown here
     * reports -1.
     */
    private int on_device_id = -1;

    /**
     * Reads in the same order writeToParcel writes: name, id, the four definition values, the four
     * corners, then address. LatLng is itself Parcelable, so its class loader is passed to rebuild
     * it.
     */
    public Zone(Parcel in) {
        this.definition = new double[2][2];

        this.name = in.readString();
        this.id = in.readInt();
        this.definition[0][0] = in.readDouble();
        this.definition[0][1] = in.readDouble();
        this.definition[1][0] = in.readDouble();
        this.definition[1][1] = in.readDouble();

        this.latLngTopLeft = in.readParcelable(LatLng.class.getClassLoader());
        this.latLngTopRight = in.readParcelable(LatLng.class.getClassLoader());
        this.latLngBottomRight = in.readParcelable(LatLng.class.getClassLoader());
        this.latLngBottomLeft = in.readParcelable(LatLng.class.getClassLoader());
        this.address = in.readString();
    }

    /**
     * Stores longitude before latitude in each definition row, then builds the corners. id stays 0
     * and address stays null until set.
     */
    public Zone(String name, double startLat,
                double startLng, double endLat, double endLng) {
        this.definition = new double[2][2];
        this.name = name;

        this.definition[0][0] = startLng;
        this.definition[0][1] = startLat;
        this.definition[1][0] = endLng;
        this.definition[1][1] = endLat;

        createLatLngFromDefinition();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.id);
        dest.writeDouble(this.definition[0][0]);
        dest.writeDouble(this.definition[0][1]);
        dest.writeDouble(this.definition[1][0]);
        dest.writeDouble(this.definition[1][1]);

        dest.writeParcelable(this.latLngTopLeft, flags);
        dest.writeParcelable(this.latLngTopRight, flags);
        dest.writeParcelable(this.latLngBottomRight, flags);
        dest.writeParcelable(this.latLngBottomLeft, flags);

        dest.writeString(address);
    }

    public static final Parcelable.Creator<Zone> CREATOR = new Parcelable.Creator<Zone>() {
        @Override
        public Zone createFromParcel(Parcel source) {
            return new Zone(source);
        }

        @Override
        public Zone[] newArray(int size) {
            return new Zone[size];
        }
    };

    /**
     * LatLng takes latitude first, so index 1 of each row comes before index 0. Example: start
     * (lat 10, lng 20) and end (lat 11, lng 21) give top-left (10, 20), top-right (10, 21),
     * bottom-right (11, 21) and bottom-left (11, 20).
     */
    public void createLatLngFromDefinition() {
        // get lat / lng points
        // topLeft = startLat, startLng
        latLngTopLeft = new LatLng(definition[0][1], definition[0][0]);
        // topRight = startLat, endLng
        latLngTopRight = new LatLng(definition[0][1], definition[1][0]);
        // bottomRight = endLat, endLng
        latLngBottomRight = new LatLng(definition[1][1], definition[1][0]);
        // bottomLeft = endLat, startLng
        latLngBottomLeft = new LatLng(definition[1][1], definition[0][0]);
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns the array itself, so a change made through it does not move the corners until
     * createLatLngFromDefinition runs again.
     */
    public double[][] getDefinition() {
        return definition;
    }

    public LatLng getLatLngTopLeft() {
        return latLngTopLeft;
    }

    public int getOnDeviceId() {
        return on_device_id;
    }

    public LatLng getLatLngTopRight() {
        return latLngTopRight;
    }

    public LatLng getLatLngBottomRight() {
        return latLngBottomRight;
    }

    public LatLng getLatLngBottomLeft() {
        return latLngBottomLeft;
    }
}
