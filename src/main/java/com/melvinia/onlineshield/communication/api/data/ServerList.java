/*
 * Wraps a string-to-string map that callers read and replace through getHashMap and setHashMap.
 * The map is stored by reference, so changes made through the returned map are seen by every
 * holder of this instance.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ServerList implements Parcelable 
{
    /**
     * Holds whatever map the constructor or setter received, including null.
     */
    private HashMap<String, String> data;

    public ServerList(HashMap<String, String> data) {
        this.data = data;
    }

    /**
     * Reads nothing from the parcel, so data stays null in an instance built here.
     */
    protected ServerList(Parcel in) {}

    public static final Creator<ServerList> CREATOR = new Creator<ServerList>()
    {
        @Override
        public ServerList createFromParcel(Parcel in) {
            return new ServerList(in);
        }

        @Override
        public ServerList[] newArray(int size) {
            return new ServerList[size];
        }
    };


    public HashMap<String, String> getHashMap() {
        return data;
    }

    public void setHashMap(HashMap<String, String> s) {
        this.data = s;
    }

    @Override 
    public int describeContents() {
        return 0;
    }

    @Override 
    public void writeToParcel(Parcel dest, int flags) {}
}
