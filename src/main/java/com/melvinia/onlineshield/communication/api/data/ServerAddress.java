/*
 * Describes one VPN server the API chose, unchanged after construction, and lets it travel between
 * components as a Parcelable. The parcel constructor and writeToParcel must handle the five
 * strings and then the two doubles in the same order. Because every string looks alike to the
 * parcel, swapping two read lines would silently swap their values.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A VPN server that the API chose for a country. longitude and latitude are NaN when unknown.
 */
public class ServerAddress implements Parcelable {
    private final String name;
    private final String ipV4;
    private final String countryIso;
    private final String countryName;
    private final String cityName;
    /**
     * When a coordinate is unknown it is NaN, and NaN never equals itself, so test it with
     * Double.isNaN rather than ==.
     */
    private final double longitude;
    private final double latitude;

    public ServerAddress(String name, String ipV4, String countryIso, String countryName,
                         String cityName, double longitude, double latitude) {
        this.name = name;
        this.ipV4 = ipV4;
        this.countryIso = countryIso;
        this.countryName = countryName;
        this.cityName = cityName;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ServerAddress(Parcel in) {
        name = in.readString();
        ipV4 = in.readString();
        countryIso = in.readString();
        countryName = in.readString();
        cityName = in.readString();
        // writeDouble and readDouble carry NaN through unchanged, so an unknown position is still
        // unknown after the round trip.
        longitude = in.readDouble();
        latitude = in.readDouble();
    }

    public static final Creator<ServerAddress> CREATOR = new Creator<ServerAddress>() {
        @Override
        public ServerAddress createFromParcel(Parcel in) {
            return new ServerAddress(in);
        }

        @Override
        public ServerAddress[] newArray(int size) {
            return new ServerAddress[size];
        }
    };

    public String getIpV4() {
        return ipV4;
    }

    public String getCountryName() {
        return countryName;
    }

    @Override
    public String toString() {
        // Lists all seven fields, coordinates included, for logging.
        return "ServerAddress{" +
                "name='" + name + '\'' +
                ", ipV4='" + ipV4 + '\'' +
                ", countryIso='" + countryIso + '\'' +
                ", countryName='" + countryName + '\'' +
                ", cityName='" + cityName + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(ipV4);
        dest.writeString(countryIso);
        dest.writeString(countryName);
        dest.writeString(cityName);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
    }
}
