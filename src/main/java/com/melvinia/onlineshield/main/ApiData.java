/*
 * Receives the results of API requests started through MainActivity2 and routes each one by
 * request type to a handler. The handlers update preferences, the radar fragment or the activity.
 * The class also keeps the network name and the last known public IP, so IP and server-address
 * replies can refresh the server info with them. Only one network name is held at a time: either
 * the Wi-Fi SSID or the mobile carrier. unregisterActivity and registerActivity gate finished
 * results, but errors still go through. Some handlers start follow-up requests: an extended
 * license triggers a license-status read. A license status that no longer allows the current VPN
 * connection stops it and asks for the IP again.
 */
package com.melvinia.onlineshield.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.communication.RequestFactory;
import com.melvinia.onlineshield.communication.RetrofitRequest;
import com.melvinia.onlineshield.communication.ServerCountry;
import com.melvinia.onlineshield.communication.api.GetMyIp;
import com.melvinia.onlineshield.communication.api.data.LicenceStatus;
import com.melvinia.onlineshield.communication.api.data.Logout;
import com.melvinia.onlineshield.communication.api.data.PreparationData;
import com.melvinia.onlineshield.communication.api.data.RegisterData;
import com.melvinia.onlineshield.communication.api.data.ServerAddress;
import com.melvinia.onlineshield.validators.VpnConnectionValidator;

import de.blinkt.openvpn.core.OpenVPNManagement;

import java.util.HashMap;

public class ApiData implements RetrofitRequestListener {

    private static final String TAG = "ApiData";

    private String mMobileCarrier;
    private String mWifiSSID;
    private String mMyIp;
    private PreparationData mPrepData;
    private boolean ignoreEvents;
    private final MainActivity2 mActivity;
    /**
     * Held only so that a license which no longer allows the connection can stop the VPN. It is
     * cleared after stopVPN, so each handle is stopped at most once.
     */
    private OpenVPNManagement openVPNManagement;

    // -------------------------
    // CONSTRUCTOR
    // -------------------------
    public ApiData(MainActivity2 activity) {
        mActivity = activity;
        mMyIp = null;
        mMobileCarrier = null;
        mWifiSSID = null;
    }

    // -------------------------
    // PUBLIC METHODS
    // -------------------------
    public void unregisterActivity() {
        // Results that arrive while unregistered are dropped, not queued; nothing replays them
        // after registerActivity.
        ignoreEvents = true;
    }

    public void registerActivity() {
        ignoreEvents = false;
    }

    public void setOpenVPNManagement(OpenVPNManagement openVPNManagement) {
        Log.d(TAG, "setOpenVPNManagement: " + openVPNManagement);
        this.openVPNManagement = openVPNManagement;
    }

    /**
     * Asks the routed IP-echo server for this device's address; handleGetMyIpResponse shows it.
     */
    public void updateInformation() {
        mActivity.startApiRequest(RequestFactory.getMyIpAddress(GetMyIp.ServerId.ServerRouted));
    }

    // -------------------------
    // METHODS
    // -------------------------
    @Override
    public void onRequestFinished(RetrofitRequest request, Bundle bundle) {
        if (ignoreEvents) {
            return;
        }
        // A request type with no case here is ignored.
        switch (request.getRequestType()) {
            case RequestFactory.REQUEST_TYPE_REGISTER_CLIENT:
                handleRegisterClient(bundle);
                break;
            case RequestFactory.REQUEST_TYPE_GET_LICENSE_STATUS:
                handleGetLicenseStatusResponse(bundle);
                break;
            case RequestFactory.REQUEST_TYPE_PREPARE_CONNECTION:
                handlePrepareConnectionResponse(bundle);
                break;
            case RequestFactory.REQUEST_TYPE_EXTEND_LICENSE:
                handleExtendLicenseResponse(bundle);
                break;
            case RequestFactory.REQUEST_TYPE_GET_MY_IP:
                handleGetMyIpResponse(bundle);
                break;
            case RequestFactory.REQUEST_TYPE_GET_SERVER_ADDRESS:
                handleGetServerAddressResponse(bundle);
                break;
            case RequestFactory.REQUEST_TYPE_GET_SERVER_LIST:
                handleGetServerListResponse(bundle);
                break;
            case RequestFactory.REQUEST_TYPE_LOGOUT:
                handleLogout(bundle);
                break;
        }
    }




    // -------------------------
    // PRIVATE METHODS
    // -------------------------
    private void handleLogout(Bundle bundle) {
        Logout response = bundle.getParcelable("com.sos.logout");
        int code = bundle.getInt("com.sos.http.code");

        // Logout counts as success only when the HTTP code is exactly 200, the body was parsed and
        // its success flag is set. Any 2xx code other than 200 is treated as failure.
        if(code == 200 && response != null && response.isSuccess() ){
            mActivity.onLogoutSuccess(response);
        } else {
            mActivity.onLogoutFailed();
        }
    }



    private void handleRegisterClient(Bundle bundle) {
        RegisterData client = bundle.getParcelable("com.sos.register.client.response");
        // A reply without a client UUID is a failure even if other fields are present, and nothing
        // is stored.
        if (client == null || TextUtils.isEmpty(client.getClient_uuid() )) {
            mActivity.onRegisterClientFailure();
            return;
        }

        // The UUID is saved first. The certificate field is saved as the RADIUS username. Empty
        // certificate or password values leave the stored ones untouched rather than clearing
        // them.
        mActivity.mPrefs.setClientUuid(client.getClient_uuid());
        if(!TextUtils.isEmpty(client.getCertificate())){
            mActivity.mPrefs.setRadiusUsername(client.getCertificate());
        }
        if(!TextUtils.isEmpty(client.getradius_password())){
            mActivity.mPrefs.setRadiusPassword(client.getradius_password());
        }
        mActivity.onRegisterClient(client);
    }

    private void handleGetServerListResponse(Bundle bundle) {
        HashMap list = (HashMap) bundle.getSerializable("com.sos.client.server.list");

        // An empty map keeps the existing country values.
        if(!list.isEmpty()) {
            ServerCountry.setCountryValues(mActivity, list);
        }
    }

    private void handleGetMyIpResponse(Bundle bundle) {
        // Stores the IP so a later server-address reply can show it too. The network name passed
        // is whichever of carrier or SSID was set last; the other one is null.
        mMyIp = bundle.getString("com.sos.client.ip");
        mActivity.mRadarFragment.refreshServerInfo(mMobileCarrier, mWifiSSID, mMyIp);

    }

    private void handleGetServerAddressResponse(Bundle bundle) {
        String server;
        ServerAddress data = bundle.getParcelable("com.sos.server.address");
        // With no data the radar keeps its current info.
        if(data == null) {
            return;
        }
        server = data.getIpV4();
        String name = data.getCountryName();
        // Uses the same refreshServerInfo slots as the IP reply, filled here with the country name
        // and server IPv4 instead of carrier and SSID.
        mActivity.mRadarFragment.refreshServerInfo(name, server, mMyIp);
    }

    private void handleExtendLicenseResponse(Bundle bundle) {
        int responseCode = bundle.getInt("com.sos.http.code");
        // 4xx: client error, nothing was extended
        int responseClass = responseCode / 100;
        // Example: 404 / 100 = 4, so nothing is shown. 200 gives 2 and 500 gives 5; both go on to
        // show the success text and re-read the status.
        if(responseClass == 4) {
            return;
        }
        mActivity.mRadarFragment.onUpdateString(mActivity.getString(R.string.purchase_processing_success), null);
        // Re-reads the license status. The reply comes back as REQUEST_TYPE_GET_LICENSE_STATUS.
        RetrofitRequest request = RequestFactory.getLicenseStatus(mActivity.mPrefs.getClientUuid() );
        mActivity.startApiRequest(request);
    }

    private void handleGetLicenseStatusResponse(Bundle bundle) {
        LicenceStatus data = bundle.getParcelable("com.sos.status.response");
        // A null status changes nothing.
        if(data != null) {

            mActivity.onLicenseStatusUpdate(data);

            // The activity is told of the new status first in every case. After that, only a live
            // connection that this status no longer allows is torn down.
            if(VpnConnectionValidator.isConnected() && !VpnConnectionValidator.isAllowToConnect(data)) {

                if(openVPNManagement != null) {
                    Log.d(TAG, "handleGetLicenseStatusResponse: stopVPN()");
                    openVPNManagement.stopVPN(false);
                    openVPNManagement = null;
                }

                // The login screen opens only for a logged-out user and only while isActive()
                // reports true.
                if(!mActivity.mPrefs.isUserLogged() && mActivity.isActive()) {
                    mActivity.startLoginActivity(false);
                }

                // Asks for the IP again through requestListener(), so the radar can show the
                // address in use after the VPN stops.
                mActivity.requestListener().updateInformation();
            }
        }
    }

    private void handlePrepareConnectionResponse(Bundle bundle) {
        mPrepData = bundle.getParcelable("com.sos.connection.preparation.data");
        // On success the whole bundle goes out with EVENT_PREPARED. On failure the server message
        // is shown and EVENT_PREPARE_FAILED is posted, as onRequestError does for this request.
        if(mPrepData.getStatus() == PreparationData.Status.SUCCESS) {
            mActivity.postEvent(MainActivity2.EVENT_PREPARED, bundle);
        } else {
            Toast.makeText(mActivity, mPrepData.getMessage(), Toast.LENGTH_LONG).show();
            mActivity.postEvent(MainActivity2.EVENT_PREPARE_FAILED);
        }
    }

    private void handleGetLicenseResponse(Bundle bundle) {
        String serial = bundle.getString("com.sos.serial.number");
        mActivity.mLicenseNumber = serial;
    }

    @Override
    public void onRequestError(RetrofitRequest request, String error) {
        Log.d(TAG, "onRequestError(): " + error);
        // Only preparing, registering and the server list report errors to the activity. All
        // other types are only logged.
        if(request.getRequestType() == RequestFactory.REQUEST_TYPE_PREPARE_CONNECTION) {
            mActivity.postEvent(MainActivity2.EVENT_PREPARE_FAILED);
        }
        else if(request.getRequestType() == RequestFactory.REQUEST_TYPE_REGISTER_CLIENT) {
            mActivity.onRegisterClientFailure();
        }
        else if(request.getRequestType() == RequestFactory.REQUEST_TYPE_GET_SERVER_LIST) {
            mActivity.onGetServerListFailure();
        }
    }

    /**
     * Wi-Fi and mobile exclude each other here: setting one clears the other. A fresh IP lookup
     * then starts, and its reply refreshes the radar with the new name.
     */
    public void setWifiName(String name) {
        mWifiSSID = name;
        mMobileCarrier = null;
        updateInformation();
    }

    /**
     * Mirror of setWifiName for a mobile carrier; it clears the SSID.
     */
    public void setMobileCarrierName(String name) {
        mMobileCarrier = name;
        mWifiSSID = null;
        updateInformation();
    }

}
