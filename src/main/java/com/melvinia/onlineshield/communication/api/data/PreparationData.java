/*
 * Carries the outcome of preparing a server connection. The first public constructor builds a
 * success that holds a certificate, a server address and the requested country. The second builds
 * a result with a given Status and message, leaving those three null. Callers check getStatus
 * before using the certificate or address, since only the success path fills them.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvinia.onlineshield.communication.ServerCountry;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class PreparationData implements Parcelable {
    /**
     * SUCCESS is set only by the three-argument constructor and the parcel constructor. The other
     * values reach an instance only through the status-and-message constructor.
     */
    public enum Status {
        SUCCESS,
        NETWORK_ERROR,
        NO_QUOTA_LEFT,
        INVALID_LICENCE,
        INVALID_CERT,
        INVALID_SERVER_ADDRESS
    }

    private final Certificate mCertificate;
    private final ServerAddress mAddress;
    private final ServerCountry mRequestedCountry;
    private final Status mStatus;
    private final String mMessage;

    /**
     * Status is fixed to SUCCESS and the message to an empty string, so callers can treat
     * getMessage as non-null on this path.
     */
    public PreparationData(Certificate certificate, ServerAddress serveraddress, ServerCountry requestedCountry) {
        mCertificate = certificate;
        mAddress = serveraddress;
        mRequestedCountry = requestedCountry;
        mStatus = Status.SUCCESS;
        mMessage = "";
    }

    /**
     * Any Status can be passed here, including SUCCESS. Certificate, address and country are
     * always null on this path.
     */
    public PreparationData(Status status, String message) {
        mCertificate = null;
        mAddress = null;
        mRequestedCountry = null;
        mStatus = status;
        mMessage = message;
    }

    private PreparationData(Parcel in) {
        mCertificate = null;
        mAddress = null;
        mRequestedCountry = null;
        mStatus = Status.SUCCESS;
        mMessage = "";
    }

    public static final Creator<PreparationData> CREATOR = new Creator<PreparationData>() {
        @Override
        public PreparationData createFromParcel(Parcel in) {
            return new PreparationData(in);
        }

        @Override
        public PreparationData[] newArray(int size) {
            return new PreparationData[size];
        }
    };

    public Certificate getCertificate() {
        return mCertificate;
    }

    public ServerAddress getServerAddress() {
        return mAddress;
    }

    public ServerCountry getRequestedServerCountry() { return mRequestedCountry; }

    public Status getStatus() { return mStatus; }

    public String getMessage() { return mMessage; }

    /**
     * Compares the two objects field by field through reflection, so equality depends on every
     * instance field, including the nulls on failure results. hashCode is derived the same way to
     * stay consistent with this.
     */
    @Override
    public boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
