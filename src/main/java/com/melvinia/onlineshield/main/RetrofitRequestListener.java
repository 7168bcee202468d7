/*
 * Callback pair for finished or failed RetrofitRequests. ApiData implements it and dispatches on
 * the request type.
 */
package com.melvinia.onlineshield.main;

import android.os.Bundle;

import com.melvinia.onlineshield.communication.RetrofitRequest;

public interface RetrofitRequestListener {
	public void onRequestError(RetrofitRequest request, String error);
	public void onRequestFinished(RetrofitRequest request, Bundle resultData);
}
