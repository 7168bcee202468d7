package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Traffic quota of a licence: the maximum and the amount used, in the server's unit.
 */
public class Traffic implements Parcelable {
    private final long max;
    private final long used;

    public Traffic(long max, long used) {
        this.max = max;
        this.used = used;
    }

    /**
     * Returns null for a null object (no "traffic" in the status); missing numbers read as 0.
     */
    public static Traffic fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new Traffic(json.optLong("max"), json.optLong("used"));
    }

    protected Traffic(Parcel in) {
        max = in.readLong();
        used = in.readLong();
    }

    public static final Creator<Traffic> CREATOR = new Creator<Traffic>() {
        @Override
        public Traffic createFromParcel(Parcel in) {
            return new Traffic(in);
        }

        @Override
        public Traffic[] newArray(int size) {
            return new Traffic[size];
        }
    };

    public long getMax() {
        return max;
    }

    public long getUsed() {
        return used;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(max);
        dest.writeLong(used);
    }
}
