/*
 * Calls VerifyHideIp.run until it returns true, at most four times, each after a sleep, and
 * returns the last result as a boolean under the verify key.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.melvinia.onlineshield.communication.RetrofitRequest;
import com.melvinia.onlineshield.communication.api.VerifyHideIp;

import java.io.IOException;

public class VerifyHideIpOperation implements BaseOperation {

	String TAG = VerifyHideIpOperation.class.getSimpleName();

	@Override
	public Bundle execute(Context context, RetrofitRequest requestAction) throws IOException {

		long initialSleepTime = 100;
		boolean valid = false;
		int retry = 0;

		VerifyHideIp verifyHide = new VerifyHideIp(context);
		// Retry with a doubling delay after each failed attempt
		while (!valid && retry <= 3) {
			try {
				retry++;
				Thread.sleep(initialSleepTime);
				valid = verifyHide.run();
			} catch (Exception e) {
				Log.e(TAG, "execute: ", e);
				// The delay doubles only when an attempt throws, so a false result retries after
				// the same delay; sleeps grow 100, 200, 400, 800 ms only if every attempt throws.
				initialSleepTime *= 2;
			}
		}

		Bundle bundle = new Bundle();
		bundle.putBoolean("com.sos.verify.hide.ip", valid);
		return bundle;
	}
}
