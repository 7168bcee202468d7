/*
 * Carries the seven strings of a client registration and offers them two ways: as a Parcelable and
 * as a JSON string from getJson. The parcel constructor must read the strings in the same order
 * that writeToParcel writes them. The JSON keys are fixed literals, independent of the Java field
 * names.
 */
package com.melvinia.onlineshield.communication.api.request;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The seven fields of a client registration. Parcelable, because it travels in a request bundle.
 */
public class RegisterRequest implements Parcelable {
    private final String clientUuid;
    private final String deviceId;
    private final String productId;
    private final String productVersion;
    private final String sourceId;
    private final String name;
    private final String os;

    public RegisterRequest(String clientUuid, String deviceId, String productId, String productVersion,
                           String sourceId, String name, String os) {
        this.clientUuid = clientUuid;
        this.deviceId = deviceId;
        this.productId = productId;
        this.productVersion = productVersion;
        this.sourceId = sourceId;
        this.name = name;
        this.os = os;
    }

    /**
     * Reads the seven strings in the order writeToParcel writes them.
     */
    protected RegisterRequest(Parcel in) {
        // All seven values are strings, so a reordered line here would not fail. It would silently
        // put one value into another field, for example the product id into deviceId.
        clientUuid = in.readString();
        deviceId = in.readString();
        productId = in.readString();
        productVersion = in.readString();
        sourceId = in.readString();
        name = in.readString();
        os = in.readString();
    }

    public static final Creator<RegisterRequest> CREATOR = new Creator<RegisterRequest>() {
        @Override
        public RegisterRequest createFromParcel(Parcel in) {
            return new RegisterRequest(in);
        }

        @Override
        public RegisterRequest[] newArray(int size) {
            return new RegisterRequest[size];
        }
    };

    public String getClientUuid() {
        return clientUuid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getName() {
        return name;
    }

    public String getOs() {
        return os;
    }

    /**
     * The fields as a JSON object under the form keys of the register call. A null field is left
     * out. Gives "" if the object cannot be built.
     */
    public String getJson() {
        try {
            JSONObject json = new JSONObject();
            // These snake_case keys are what the JSON carries. Renaming a Java field leaves them
            // alone, but editing one of these strings changes the request body.
            json.put("client_uuid", clientUuid);
            json.put("device_id", deviceId);
            json.put("product_id", productId);
            json.put("product_version", productVersion);
            json.put("source_id", sourceId);
            json.put("name", name);
            json.put("os", os);
            // toString gives compact JSON with quotes and control characters escaped, for example
            // {"client_uuid":"…","name":"Pixel"}. JSONObject keeps no key order, so the order of
            // the keys in the text may differ from the order of the put calls.
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientUuid);
        dest.writeString(deviceId);
        dest.writeString(productId);
        dest.writeString(productVersion);
        dest.writeString(sourceId);
        dest.writeString(name);
        dest.writeString(os);
    }
}
