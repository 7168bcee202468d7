/*
 * Mutable record of one device registration: a numeric id plus eleven strings such as client uuid,
 * device id, certificate, product data, OS, IPv4 address, name and password. It can cross an
 * Android Parcel. Values come in through the constructor or the parcel constructor and can be
 * replaced one by one through the setters. writeToParcel and the parcel constructor must walk the
 * fields in the same order.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisterData implements Parcelable {
    /**
     * id is written with writeInt and so always holds a number. The string fields may be null,
     * since Parcel.writeString and readString carry null through.
     */
    private int id;
    private String created_at;
    private String client_uuid;
    private String device_id;
    private String certificate;
    private String product_id;
    private String product_version;
    private String os;
    private String source_id;
    private String ip_v4;
    private String name;
    private String radius_password;

    /**
     * Parameters are assigned one to one in declaration order. Callers passing positional values
     * must match this order exactly, since all but the first are Strings and the compiler cannot
     * catch swaps.
     */
    public RegisterData (int id, String created_at, String client_uuid, String device_id, String certificate, String product_id, String product_version,
                         String os, String source_id, String ip_v4, String name, String radius_password) {

        this.id = id;
        this.created_at = created_at;
        this.client_uuid = client_uuid;
        this.device_id = device_id;
        this.certificate = certificate;
        this.product_id = product_id;
        this.product_version = product_version;
        this.os = os;
        this.source_id = source_id;
        this.ip_v4 = ip_v4;
        this.name = name;
        this.radius_password = radius_password;
    }

    /**
     * Reads id first as an int, then the eleven strings in the exact order writeToParcel emits
     * them. Adding or moving a field requires the same change in both methods, or every later
     * field shifts by one.
     */
    protected RegisterData(Parcel in) {
        id = in.readInt();
        created_at = in.readString();
        client_uuid = in.readString();
        device_id = in.readString();
        certificate = in.readString();
        product_id = in.readString();
        product_version = in.readString();
        os = in.readString();
        source_id = in.readString();
        ip_v4 = in.readString();
        name = in.readString();
        radius_password = in.readString();
    }

    /**
     * Lets Android rebuild instances and arrays of this type from a Parcel. It delegates single
     * objects to the protected parcel constructor.
     */
    public static final Creator<RegisterData> CREATOR = new Creator<RegisterData>() {
        @Override
        public RegisterData createFromParcel(Parcel in) {
            return new RegisterData(in);
        }

        @Override
        public RegisterData[] newArray(int size) {
            return new RegisterData[size];
        }
    };


    public int getId() {
        return id;
    }

    /**
     * Setters change the object in place. A copy already written to a Parcel keeps the old values.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getClient_uuid() {
        return client_uuid;
    }

    public void setClient_uuid(String client_uuid) {
        this.client_uuid = client_uuid;
    }

    public String getdevice_id() {
        return device_id;
    }

    public void setdevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getproduct_id() {
        return product_id;
    }

    public void setproduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getproduct_version() {
        return product_version;
    }

    public void setproduct_version(String product_version) {
        this.product_version = product_version;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getsource_id() {
        return source_id;
    }

    public void setsource_id(String source_id) {
        this.source_id = source_id;
    }

    public String getip_v4 () {
        return ip_v4;
    }

    public void setip_v4(String ip_v4) {
        this.ip_v4 = ip_v4;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getradius_password() {
        return radius_password;
    }

    public void setradius_password(String radius_password) {
        this.radius_password = radius_password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, created_at, client_uuid, device_id, certificate, product_id, product_version, os,
     * source_id, ip_v4, name, radius_password, which is the order the parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(created_at);
        dest.writeString(client_uuid);
        dest.writeString(device_id);
        dest.writeString(certificate);
        dest.writeString(product_id);
        dest.writeString(product_version);
        dest.writeString(os);
        dest.writeString(source_id);
        dest.writeString(ip_v4);
        dest.writeString(name);
        dest.writeString(radius_password);
    }

    /**
     * Labels and values are joined with no separator between one value and the next label. For
     * example, id 5 and created_at "x" produce "id: 5created_at: x".
     */
    @Override
    public String toString() {
        return "RegisterData: " + "id: " + id + "created_at: " + created_at + "client_uuid: " + client_uuid +
               "device_id: " + device_id + "certificate: " + certificate + "product_id: " + product_id +
                "product_version: " + product_version + "os: " + os + "source_id: " + source_id + "ip_v4: " + ip_v4 +
                "name: " + name + "radius_password: " + radius_password;
    }
}
