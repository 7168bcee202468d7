/*
 * Persists the app's settings and account values in one private SharedPreferences file, with a
 * typed setter and getter for each key. The constructor opens the file and takes one Editor, which
 * every setter reuses. Each setter puts a single value and calls commit(), which writes
 * synchronously, so no pending edit is left for a later setter to flush. Getters read straight
 * from the SharedPreferences and fall back to a per-key default when nothing is stored. Callers
 * must therefore handle null for some string keys and an empty string for others.
 */
package com.melvinia.onlineshield.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvinia.onlineshield.communication.ServerCountry;

public class AppPreferences {

    /**
     * Android returns the same SharedPreferences object for a given file name within a process, so
     * separate AppPreferences instances see each other's commits.
     */
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;

    private static final String KEY_FIRST_RUN = "first_run";
    private static final String KEY_LICENCE_ID = "licence_id";
    private static final String KEY_CERTIFICATE_ID = "certificate_id";
    public static final String KEY_SERVER_COUNTRY = "server_country";
    private static final String KEY_SERIAL_NUMBER = "serial_number";
    private static final String LOGIN_ON_START = "login_on_start";
    private static final String USER_LOGGED = "logged";
    private static final String SOURCE_ID = "source_id";
    private static final String DEVICE_ID = "device_id";

    private static final String API_USER = "api_user";
    private static final String RADIUS_USERNAME = "radius_username";
    private static final String RADIUS_PASSWORD = "radius_password";
    public static final String CLIENT_UUID = "client_uuid";
    private static final String USERNAME = "username";
    private static final String LAST_SERVER_LIST_REQUEST_EXECUTION_TIME = "last_server_list_request_execution_time";

    public static final String CONNECTION_STATE = "connection_state";

    public static final String PREFERENCES_FILE = "preferences.conf";

    public AppPreferences(Context context) {
        // Reusing the single Editor works because every setter commits its own change straight
        // away, leaving nothing pending between calls.
        mPrefs = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }

    public void setFirstRun(boolean isFirstRun) {
        mEditor.putBoolean(KEY_FIRST_RUN, isFirstRun).commit();
    }

    /**
     * Defaults to true, so a fresh install reports a first run until setFirstRun(false) has been
     * stored.
     */
    public boolean getFirstRun() {
        return mPrefs.getBoolean(KEY_FIRST_RUN, true);
    }

    public void setLicenceId(String licenceId) {
        mEditor.putString(KEY_LICENCE_ID, licenceId).commit();
    }

    /**
     * Writes the integer under CONNECTION_STATE; the meaning of the values is set by the callers.
     */
    public void setState(int state) {
        mEditor.putInt(CONNECTION_STATE, state).commit();
    }

    /**
     * Returns an empty string, not null, when no licence id is stored; getCertificateId and most
     * other string getters return null instead.
     */
    public String getLicenceId() {
        return mPrefs.getString(KEY_LICENCE_ID, "");
    }

    public void setCertificateId(String certificateId) {
        mEditor.putString(KEY_CERTIFICATE_ID, certificateId).commit();
    }

    public String getCertificateId() {
        return mPrefs.getString(KEY_CERTIFICATE_ID, null);
    }

    /**
     * Stores the country's code string rather than the object; serverCountry must be non-null,
     * since getCode() is called on it.
     */
    public void setServerCountry(ServerCountry serverCountry) {
        mEditor.putString(KEY_SERVER_COUNTRY, serverCountry.getCode()).commit();
    }

    /**
     * Rebuilds the ServerCountry from the saved code through ServerCountry.fromCode, using the
     * fixed code "DE" when no country has been saved yet.
     */
    public ServerCountry getServerCountry() {
        String savedCode = mPrefs.getString(KEY_SERVER_COUNTRY, "DE");

        return ServerCountry.fromCode(savedCode);
    }

    public void setSerialNumber(String serialNumber) {
        mEditor.putString(KEY_SERIAL_NUMBER, serialNumber).commit();
    }

    public String getSerialNumber() {
        return mPrefs.getString(KEY_SERIAL_NUMBER, "");
    }

    public void setClientUuid(String clientUuid) {
        mEditor.putString(CLIENT_UUID, clientUuid).commit();
    }

    public String getClientUuid() {
        return mPrefs.getString(CLIENT_UUID, null);
    }

    public void setDeviceId(String deviceId) {
        mEditor.putString(DEVICE_ID, deviceId).commit();
    }

    public String getDeviceId() {
        return mPrefs.getString(DEVICE_ID, null);
    }

    public void setSourceId(String sourceId) {
        mEditor.putString(SOURCE_ID, sourceId).commit();
    }

    public String getSourceId() {
        return mPrefs.getString(SOURCE_ID, null);
    }

    public void setRadiusUsername(String username) {
        mEditor.putString(RADIUS_USERNAME, username).commit();
    }

    public String getRadiusUsername() {
        return mPrefs.getString(RADIUS_USERNAME, null);
    }

    public void setRadiusPassword(String password) {
        mEditor.putString(RADIUS_PASSWORD, password).commit();
    }

    public String getRadiusPassword() {
        return mPrefs.getString(RADIUS_PASSWORD, null);
    }

    public void setApiUser(String username) {
        mEditor.putString(API_USER, username).commit();
    }

    public String getApiUser() {
        return mPrefs.getString(API_USER, null);
    }

    public void setUserLogged(boolean logged) {
        mEditor.putBoolean(USER_LOGGED, logged).commit();
    }

    /**
     * False until setUserLogged(true) has been committed.
     */
    public boolean isUserLogged() { return mPrefs.getBoolean(USER_LOGGED, false); }

	public void setShowLoginOnStart(boolean isEnabled) {
		mEditor.putBoolean(LOGIN_ON_START, isEnabled).commit();
	}

	public boolean isShowLoginActivity() {
		return mPrefs.getBoolean(LOGIN_ON_START, false);
	}

    /**
     * Falls back to a fixed built-in name rather than null or empty when no username has been
     * stored.
     */
    public String getUsername() {
        return mPrefs.getString(USERNAME, "Melvinia");
    }

    public void setUsername(String username) {
        mEditor.putString(USERNAME, username).commit();
    }

	public void setLastServerListRequestExecutionTime(long timestamp) {
        mEditor.putLong(LAST_SERVER_LIST_REQUEST_EXECUTION_TIME,timestamp).commit();
	}

    /**
     * Returns 0 when no time has been stored; the unit is whatever the caller passed to the
     * setter.
     */
    public long getLastServerListRequestExecutionTime() {
        return mPrefs.getLong(LAST_SERVER_LIST_REQUEST_EXECUTION_TIME, 0);
    }


}
