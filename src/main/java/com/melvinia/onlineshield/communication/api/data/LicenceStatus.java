/*
 * Holds the licence status the server reported for this client, unchanged after construction, and
 * lets it travel between components as a Parcelable. Its fields come in through the public
 * constructor and go out through the getters. The parcel constructor must read the fields in
 * exactly the order that writeToParcel writes them, so any field added or moved must change both
 * in step.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Licence status of this client as the server reports it. start and end are Unix times in
 * seconds; traffic is null when the server sent none.
 */
public class LicenceStatus implements Parcelable {
    private final long start;
    private final long end;
    private final boolean active;
    private final boolean allowConnect;
    private final boolean allowUse;
    private final boolean expired;
    /**
     * Must not be null when the object is parcelled, because writeToParcel calls name() on it.
     */
    private final LicenceType licenceType;
    private final Traffic traffic;
    private final boolean userAuthRequired;

    public LicenceStatus(long start, long end, boolean active, boolean allowConnect, boolean allowUse,
                         boolean expired, LicenceType licenceType, Traffic traffic,
                         boolean userAuthRequired) {
        this.start = start;
        this.end = end;
        this.active = active;
        this.allowConnect = allowConnect;
        this.allowUse = allowUse;
        this.expired = expired;
        this.licenceType = licenceType;
        this.traffic = traffic;
        this.userAuthRequired = userAuthRequired;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected LicenceStatus(Parcel in) {
        start = in.readLong();
        end = in.readLong();
        // Each boolean travels as one byte, 1 or 0. Any nonzero byte reads back as true.
        active = in.readByte() != 0;
        allowConnect = in.readByte() != 0;
        allowUse = in.readByte() != 0;
        expired = in.readByte() != 0;
        // The enum travels as its constant name and is turned back with valueOf. A name that is
        // not one of the four constants throws IllegalArgumentException, so both ends need the
        // same LicenceType.
        licenceType = LicenceType.valueOf(in.readString());
        // A null traffic also survives the round trip: writeParcelable writes a null marker and
        // readParcelable then returns null. The Traffic class loader lets the reader find
        // Traffic's CREATOR.
        traffic = in.readParcelable(Traffic.class.getClassLoader());
        userAuthRequired = in.readByte() != 0;
    }

    public static final Creator<LicenceStatus> CREATOR = new Creator<LicenceStatus>() {
        @Override
        public LicenceStatus createFromParcel(Parcel in) {
            return new LicenceStatus(in);
        }

        @Override
        public LicenceStatus[] newArray(int size) {
            return new LicenceStatus[size];
        }
    };

    /**
     * Unix seconds, so divide System.currentTimeMillis() by 1000 before comparing with it.
     */
    public long getEnd() {
        return end;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The server's allow_connect flag: whether this licence may open the VPN tunnel.
     */
    public boolean isAllowConnect() {
        return allowConnect;
    }

    public boolean isExpired() {
        return expired;
    }

    public LicenceType getLicenceType() {
        return licenceType;
    }

    public Traffic getTraffic() {
        return traffic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (allowConnect ? 1 : 0));
        dest.writeByte((byte) (allowUse ? 1 : 0));
        dest.writeByte((byte) (expired ? 1 : 0));
        dest.writeString(licenceType.name());
        dest.writeParcelable(traffic, flags);
        dest.writeByte((byte) (userAuthRequired ? 1 : 0));
    }
}
