package com.melvinia.onlineshield.communication;

import android.app.Activity;
import android.os.Bundle;

import com.melvinia.onlineshield.main.RetrofitRequestListener;
import com.melvinia.onlineshield.ui.dialogs.NetworkProgressDialog;

/**
 * Abstract base class which preforms API communication using RetrofitRequestManager.
 * To start API request, retrieve and handle data return by API,
 * Activity that is going to preform API requests should extend this class,
 * and other way communicate with: {@link BaseCommunicationActivity#startApiRequest(RetrofitRequest)} for starting API requests
 * and implement {@link BaseCommunicationActivity#requestListener()} to get CB to API request.
 */
public abstract class BaseCommunicationActivity extends Activity implements NetworkProgressDialog.HasNetworkProgressDialog {
    private final static String TAG = BaseCommunicationActivity.class.getSimpleName();
    private final static String SAVED_STATE_REQUEST_LIST = "savedStateRequestList";
    public RetrofitRequestManager mRequestManager;
    private NetworkProgressDialog npd;
    private boolean isActivityValid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        npd = new NetworkProgressDialog(this);
        // The singleton keeps only the application context, so passing the activity here does not
        // tie the shared manager to this activity.
        mRequestManager = RetrofitRequestManager.getInstance(this);

        // isActivityValid() reports true from here until onDestroy, unless setActivityValid
        // changes it in between.
        isActivityValid = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Notify Activity about request start
     */
    public void onApiRequestStart() {

    }

    /**
     * Allows this Activity to start API request
     *
     * @param request new request to be started
     */
    public void startApiRequest(RetrofitRequest request) {
        // requestListener() is asked once per request, so the listener in effect at start time
        // gets the result. When called on the main thread, the result cannot arrive before
        // onApiRequestStart returns, because delivery is posted to the main looper.
        mRequestManager.execute(request, requestListener());
        onApiRequestStart();
    }

    /**
     * Hook for cancelling an ongoing API call; currently does nothing.
     *
     * @param request request to be revoked
     */
    public void cancelApiRequest(RetrofitRequest request) {

    }

    /**
     * Hook for registering request manager listeners; currently does nothing.
     */
    private void handleRequestManagerListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        handleRequestManagerListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Results posted after this point still reach the listener, which can check
        // isActivityValid() before touching the UI.
        isActivityValid = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public NetworkProgressDialog progressDialog() {
        return npd;
    }

    /**
     * CB that provides specific request listener.
     *
     * @return request listener associated with current state
     */
    public abstract RetrofitRequestListener requestListener();

    @Override
    public void showProgressDialog() {
        // This goes through progressDialog() rather than npd, so an override of progressDialog()
        // also takes effect here.
        progressDialog().show();
    }

    @Override
    public void hideProgressDialog() {
        progressDialog().hide();
    }

    public boolean isActivityValid() {
        return isActivityValid;
    }

    public void setActivityValid(boolean activityValid) {
        isActivityValid = activityValid;
    }
}
