/*
 * Builds RetrofitRequest objects for each backend call: every static method creates a new request
 * tagged with one of the REQUEST_TYPE_ constants and fills its Bundle with string-keyed arguments.
 * The request is then handed to RetrofitRequestManager.execute, which switches on the type to pick
 * an operation and passes it this same request, so the keys written here are the ones that
 * operation reads back. The methods keep no state of their own, and each call returns a fresh
 * request.
 */
package com.melvinia.onlineshield.communication;

import com.melvinia.onlineshield.communication.api.GetMyIp;
import com.melvinia.onlineshield.communication.api.request.RegisterRequest;

/**
 * Factory class for creating Rest Requests
 */
public final class RequestFactory {

    /**
     * These values are the case labels of the switch in RetrofitRequestManager.execute, so two
     * constants sharing a value would not compile there as separate cases. A new constant also
     * needs a case there, or its requests reach the default branch and end in
     * IllegalArgumentException. The numbers are not contiguous and their order does not matter.
     */
    public static final int REQUEST_TYPE_GET_CERT = 2;
    public static final int REQUEST_TYPE_GET_SERVER_ADDRESS = 3;
    public static final int REQUEST_TYPE_GET_LICENSE_STATUS = 4;
    public static final int REQUEST_TYPE_PREPARE_CONNECTION = 5;
    public static final int REQUEST_TYPE_EXTEND_LICENSE = 6;
    public static final int REQUEST_TYPE_GET_MY_IP = 7;
    public static final int REQUEST_TYPE_GET_SERVER_LIST = 8;
    public static final int REQUEST_TYPE_REGISTER_CLIENT = 10;
    public static final int REQUEST_TYPE_LOGIN = 11;
    public static final int REQUEST_TYPE_LOGOUT = 12;
    public static final int REQUEST_TYPE_POST_CLIENT_INFO = 17;
    public static final int REQUEST_TYPE_REGISTER_USER = 15;
    public static final int REQUEST_TYPE_REGISTER_USER_CONFIRMATION = 16;

    /**
     * Get server address request
     *
     * @param uuid     uuid
     * @param country  server's country
     */
    public static RetrofitRequest getServerAddress(String uuid, String country) {
        RetrofitRequest retrofitRequest = new RetrofitRequest(REQUEST_TYPE_GET_SERVER_ADDRESS);

        // The client uuid goes under com.sos.client.uuid, a key that most builders here share; a
        // null argument is stored as a null entry and reads back as null.
        retrofitRequest.put("com.sos.client.uuid", uuid);
        retrofitRequest.put("com.sos.server.country", country);

        return retrofitRequest;
    }

    /**
     * Get license status request
     *
     * @param uuid
     */
    public static RetrofitRequest getLicenseStatus(String uuid) {
        RetrofitRequest retrofitRequest = new RetrofitRequest(REQUEST_TYPE_GET_LICENSE_STATUS);

        retrofitRequest.put("com.sos.client.uuid", uuid);

        return retrofitRequest;
    }

    /**
     * Prepare connection request
     *
     * @param requestId
     * @param country
     * @param uuid
     * @return
     */
    public static RetrofitRequest prepareConnection(String requestId, ServerCountry country, String uuid) {
        RetrofitRequest retrofitRequest = new RetrofitRequest(REQUEST_TYPE_PREPARE_CONNECTION);

        retrofitRequest.put("com.sos.request.id", requestId);
        // country.getCode() is evaluated here, so a null country throws NullPointerException
        // before any request is returned; only the code string goes into the bundle, not the
        // ServerCountry itself.
        retrofitRequest.put("com.sos.server.country", country.getCode());
        retrofitRequest.put("com.sos.client.uuid", uuid);

        return retrofitRequest;
    }

    /**
     * Extend license request
     *
     * @param uuid
     * @param sku
     * @param serverToken
     * @param timeExtended
     * @return
     */
    public static RetrofitRequest extendLicense(String uuid, String sku, String serverToken, long timeExtended) {
        RetrofitRequest retrofitRequest = new RetrofitRequest(REQUEST_TYPE_EXTEND_LICENSE);

        retrofitRequest.put("com.sos.client.uuid", uuid);
        retrofitRequest.put("com.sos.purchase.sku", sku);
        retrofitRequest.put("com.sos.server.token", serverToken);
        // This is stored through the long overload, so the reader must use getLong; reading it
        // with getString yields null, and an absent key reads as 0.
        retrofitRequest.put("com.sos.purchase.time", timeExtended);

        return retrofitRequest;
    }

    /**
     * <p>Get my IP request</p>
     *
     * @param serverId
     * @return
     */
    public static RetrofitRequest getMyIpAddress(GetMyIp.ServerId serverId) {
        RetrofitRequest retrofitRequest = new RetrofitRequest(REQUEST_TYPE_GET_MY_IP);

        // Only serverId.toString() is stored, so the reader gets a String, not a GetMyIp.ServerId;
        // a null serverId throws NullPointerException here.
        retrofitRequest.put("com.sos.server.id", serverId.toString());

        return retrofitRequest;
    }

    /**
     * <p>Get Server list request</p>
     *
     * @param uuid
     * @param source_id
     * @return
     */
    public static RetrofitRequest getServerList(String uuid, String source_id) {
        RetrofitRequest retrofitRequest = new RetrofitRequest(REQUEST_TYPE_GET_SERVER_LIST);

        retrofitRequest.put("com.sos.client.uuid", uuid);
        retrofitRequest.put("com.sos.source.id", source_id);

        return retrofitRequest;
    }

    /**
     * <p>Register client request</p>
     *
     * @param registerRequest
     *
     * @return
     */
    public static RetrofitRequest registerClient(RegisterRequest registerRequest) {

        RetrofitRequest retrofitRequest = new RetrofitRequest(REQUEST_TYPE_REGISTER_CLIENT);

        // The whole RegisterRequest goes in through the Parcelable overload, so it is read back
        // with getParcelable and must be rebuildable when the request is written to a Parcel.
        retrofitRequest.put("com.sos.register.client", registerRequest);

        return retrofitRequest;
    }

    /**
     * Builds a REQUEST_TYPE_POST_CLIENT_INFO request carrying only the client uuid, the same
     * payload shape as getLicenseStatus and logout.
     */
    public static RetrofitRequest postClientInfo(String uuid) {
        RetrofitRequest retrofitRequest = new RetrofitRequest(REQUEST_TYPE_POST_CLIENT_INFO);

        retrofitRequest.put("com.sos.client.uuid", uuid);

        return retrofitRequest;
    }

    /**
     * <p>Login request</p>
     *
     * @param uuid
     * @param username
     * @param password
     * @return
     */
    public static RetrofitRequest login(String uuid, String username, String password) {

        RetrofitRequest retrofitRequest = new RetrofitRequest(REQUEST_TYPE_LOGIN);

        // Username and password are stored as Bundle strings under the same keys registerUser
        // uses; the two requests differ only in their type.
        retrofitRequest.put("com.sos.client.uuid", uuid);
        retrofitRequest.put("com.sos.username", username);
        retrofitRequest.put("com.sos.password", password);

        return retrofitRequest;
    }

    /**
     * <p>Logout request</p>
     *
     * @param uuid
     * @return
     */
    public static RetrofitRequest logout(String uuid) {

        RetrofitRequest retrofitRequest = new RetrofitRequest(REQUEST_TYPE_LOGOUT);

        retrofitRequest.put("com.sos.client.uuid", uuid);

        return retrofitRequest;
    }

    /**
     * <p>Register user request</p>
     *
     * @param uuid
     * @param username
     * @param password
     * @return
     */
    public static RetrofitRequest registerUser(String uuid, String username, String password) {

        RetrofitRequest retrofitRequest = new RetrofitRequest(REQUEST_TYPE_REGISTER_USER);

        retrofitRequest.put("com.sos.client.uuid", uuid);
        retrofitRequest.put("com.sos.username", username);
        retrofitRequest.put("com.sos.password", password);

        return retrofitRequest;
    }

    /**
     * <p>Confirm user's email request</p>
     *
     * @param uuid
     * @param email
     * @param confirmationCode
     * @return
     */
    public static RetrofitRequest confirmUserEmail(String uuid, String email, String confirmationCode) {

        RetrofitRequest retrofitRequest = new RetrofitRequest(REQUEST_TYPE_REGISTER_USER_CONFIRMATION);

        retrofitRequest.put("com.sos.client.uuid", uuid);
        retrofitRequest.put("com.sos.email", email);
        // Unlike registerUser, the address goes under com.sos.email rather than com.sos.username,
        // alongside the confirmation code.
        retrofitRequest.put("com.sos.register.confirmation.code", confirmationCode);

        return retrofitRequest;
    }
}
