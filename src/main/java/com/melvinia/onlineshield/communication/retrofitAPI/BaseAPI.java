/*
 * Declares the Retrofit service for the main backend: each method maps to one endpoint relative to
 * API_BASE_URL, and Retrofit builds the request from the annotations once the interface is turned
 * into an implementation. Every method takes the client UUID: the license-extension and
 * registration calls send it as a form field, and the rest put it in the path. Each method returns
 * a Call that the caller must execute or enqueue, and several return a raw JsonElement that the
 * caller has to parse.
 */
package com.melvinia.onlineshield.communication.retrofitAPI;

import com.google.gson.JsonElement;
import com.melvinia.onlineshield.communication.api.data.ClientInfo;
import com.melvinia.onlineshield.communication.api.data.Extend;
import com.melvinia.onlineshield.communication.api.data.RegisterConfirmationDTO;
import com.melvinia.onlineshield.communication.api.data.RegisterData;
import com.melvinia.onlineshield.communication.api.data.RegisterUserDTO;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BaseAPI {

    /**
     * Kept as a constant because annotation values must be compile-time constants; with no leading
     * slash, it resolves after the path of API_BASE_URL.
     */
    String API_EXTEND_PATTERN = "v2/license/playstore_client/extend/";

    /**
     * Sends the purchase details as form fields, and purchase_time goes as the decimal text of the
     * long.
     */
    @FormUrlEncoded
    @POST(API_EXTEND_PATTERN)
    Call<Extend> extendLicense(@Field("client_uuid") String client_uuid,
                               @Field("sku") String sku,
                               @Field("purchase_token") String token,
                               @Field("purchase_time") long time);



    /**
     * Retrofit requires a base URL that ends in "/". Relative paths below resolve after it.
     */
    String API_BASE_URL = "https://api.vendor.example/";


    /**
     * The form body carries seven fields, and Retrofit leaves any field with a null value out of
     * the body.
     */
    @FormUrlEncoded
    @POST("v2/products/sos/clients/")
    Call<RegisterData> registerClient(@Field("client_uuid") String client_uuid,
                                      @Field("device_id") String device_id,
                                      @Field("product_id") String product_id,
                                      @Field("product_version") String product_version,
                                      @Field("source_id") String source_id,
                                      @Field("name") String name,
                                      @Field("os") String os);

    /**
     * The UUID is URL-encoded into the {client_uuid} segment, and a null sourceId drops the query
     * parameter.
     */
    @GET("v2/products/sos/clients/{client_uuid}/servercountries/")
    Call<JsonElement> getServerList(@Path("client_uuid") String client_uuid,
                                    @Query("source_id") String sourceId);

    /**
     * Shares its path with postClientInfo below, so only the HTTP method tells the two endpoints
     * apart.
     */
    @GET("v2/products/sos/clients/{client_uuid}/servers/")
    Call<JsonElement> getServer(@Path("client_uuid") String client_uuid,
                                @Query("country_iso") String country_iso);

    /**
     * Not form-encoded. The IP travels as a query parameter, and there is no request body.
     */
    @POST("v2/products/sos/clients/{client_uuid}/servers/")
    Call<ClientInfo> postClientInfo(@Path("client_uuid") String client_uuid,
                                           @Query("ip_v4") String ip);


    /**
     * Returns untyped JSON, so the caller must read the status fields itself.
     */
    @GET("v2/products/sos/clients/{client_uuid}/status/")
    Call<JsonElement> getLicenseStatus(@Path("client_uuid") String client_uuid);


    @FormUrlEncoded
    @POST("v2/products/sos/clients/{client_uuid}/confirmemail/")
    Call<RegisterConfirmationDTO> registerConfirmation(@Path("client_uuid") String client_uuid,
                                        @Field("email") String email,
                                        @Field("code") String code);

    /**
     * Credentials travel in the form body rather than the URL, the same as in loginUser.
     */
    @FormUrlEncoded
    @POST("v2/products/sos/clients/{client_uuid}/signup/")
    Call<RegisterUserDTO> registerUser(@Path("client_uuid") String client_uuid,
                                       @Field("username") String username,
                                       @Field("password") String password);

    @FormUrlEncoded
    @POST("v2/products/sos/clients/{client_uuid}/login/")
    Call<JsonElement> loginUser(@Path("client_uuid") String client_uuid,
                                @Field("username") String username,
                                @Field("password") String password);


    /**
     * Has no body. Only the client UUID in the path identifies the session.
     */
    @POST("v2/products/sos/clients/{client_uuid}/logout/")
    Call<JsonElement> logoutUser(@Path("client_uuid") String client_uuid);
}
