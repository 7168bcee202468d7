/*
 * Runs RetrofitRequest objects in the background and reports back on the main thread. execute
 * starts a new thread per call, maps the request type to an operation class and runs that
 * operation synchronously with the application context. It then posts either the result Bundle or
 * the error text to a Handler on the main looper, where the RetrofitRequestListener receives
 * onRequestFinished or onRequestError. The single instance is shared across the app and holds the
 * shared RetrofitClient; it keeps no per-request state, so several requests can run at once, each
 * on its own thread.
 */
package com.melvinia.onlineshield.communication;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.melvinia.onlineshield.communication.operations.BaseOperation;
import com.melvinia.onlineshield.communication.operations.ExtendLicenseOperation;
import com.melvinia.onlineshield.communication.operations.GetCertificatesOperation;
import com.melvinia.onlineshield.communication.operations.GetLicenseStatusOperation;
import com.melvinia.onlineshield.communication.operations.GetMyIpOperation;
import com.melvinia.onlineshield.communication.operations.GetServerListOperation;
import com.melvinia.onlineshield.communication.operations.GetServerOperation;
import com.melvinia.onlineshield.communication.operations.LoginOperation;
import com.melvinia.onlineshield.communication.operations.LogoutOperation;
import com.melvinia.onlineshield.communication.operations.PostClientInfoOperation;
import com.melvinia.onlineshield.communication.operations.PrepareConnectionOperation;
import com.melvinia.onlineshield.communication.operations.RegisterClientOperation;
import com.melvinia.onlineshield.communication.operations.RegisterConfirmationOperation;
import com.melvinia.onlineshield.communication.operations.RegisterUserOperation;
import com.melvinia.onlineshield.main.RetrofitRequestListener;

import java.io.IOException;

/**
 * Singleton which executes requests.
 * API is asynchronous. Requests must be stateless as an Activity can be destroyed.
 *
 * @see RetrofitRequest
 */
public class RetrofitRequestManager {
    private static RetrofitRequestManager sInstance;
    private final Context mContext;
    public RetrofitClient mRetrofitClient;
    private final Handler mHandler;

    private RetrofitRequestManager(Context context) {
        // Keeping the application context rather than the passed one means this process-wide
        // singleton does not hold on to the Activity that first called getInstance.
        mContext = context.getApplicationContext();
        // The Handler is bound to the main looper, so every callback posted through it runs on the
        // UI thread, whichever worker thread posts it.
        mHandler = new Handler(mContext.getMainLooper());
        mRetrofitClient = RetrofitClient.getInstance();
    }

    /**
     * Retrieve this manager's public instance of default type
     *
     * @return instance if already initialized or creates new instance of default manager
     */
    public static synchronized RetrofitRequestManager getInstance(Context context) {
        // Only the first caller's context is used; later calls return the existing instance and
        // ignore their argument.
        if (sInstance == null) {
            sInstance = new RetrofitRequestManager(context);
        }

        return sInstance;
    }

    /**
     * Perform execution of given request
     * @param request to to execute
     * @param listener to notify about the status of operation
     */
    public void execute(final RetrofitRequest request, final RetrofitRequestListener listener) {
        // Each call creates and starts a fresh Thread with no pool or queue, and nothing in this
        // class keeps or interrupts it. The request and the listener stay referenced by the
        // runnable until their callback has been posted and run.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // This is declared final without an initializer: every case assigns it
                        // exactly once and the default branch throws, so the compiler accepts its
                        // use after the switch.
                        final BaseOperation operation;
                        switch (request.getRequestType()) {
                            case RequestFactory.REQUEST_TYPE_GET_SERVER_ADDRESS: {
                                operation = new GetServerOperation();
                                break;
                            }
                            case RequestFactory.REQUEST_TYPE_GET_LICENSE_STATUS: {
                                operation = new GetLicenseStatusOperation();
                                break;
                            }
                            case RequestFactory.REQUEST_TYPE_GET_CERT: {
                                operation = new GetCertificatesOperation();
                                break;
                            }
                            case RequestFactory.REQUEST_TYPE_PREPARE_CONNECTION: {
                                operation = new PrepareConnectionOperation();
                                break;
                            }
                            case RequestFactory.REQUEST_TYPE_REGISTER_CLIENT: {
                                operation = new RegisterClientOperation();
                                break;
                            }
                            case RequestFactory.REQUEST_TYPE_EXTEND_LICENSE: {
                                operation = new ExtendLicenseOperation();
                                break;
                            }
                            case RequestFactory.REQUEST_TYPE_GET_MY_IP: {
                                operation = new GetMyIpOperation();
                                break;
                            }
                            case RequestFactory.REQUEST_TYPE_GET_SERVER_LIST: {
                                operation = new GetServerListOperation();
                                break;
                            }
                            case RequestFactory.REQUEST_TYPE_POST_CLIENT_INFO:{
                                operation = new PostClientInfoOperation();
                                break;
                            }

                            case RequestFactory.REQUEST_TYPE_LOGIN:{
                                operation = new LoginOperation();
                                break;
                            }

                            case RequestFactory.REQUEST_TYPE_REGISTER_USER:{
                                operation = new RegisterUserOperation();
                                break;
                            }

                            case RequestFactory.REQUEST_TYPE_REGISTER_USER_CONFIRMATION:{
                                operation = new RegisterConfirmationOperation();
                                break;
                            }

                            case RequestFactory.REQUEST_TYPE_LOGOUT:{
                                operation = new LogoutOperation();
                                break;
                            }

                            default: {
                                Log.e(RetrofitRequestManager.class.getSimpleName(), "Unknown request type: " + " "
                                        + request.getRequestType());
                                // The exception leaves run() on the worker thread, so for an
                                // unknown type neither listener method is called.
                                throw new IllegalArgumentException("Unknown request type: " + request.getRequestType());
                            }

                        }

                        try {
                            // The operation blocks this worker thread for the call and returns the
                            // Bundle the listener receives. The request is passed through
                            // unchanged, so the operation reads the arguments that RequestFactory
                            // stored.
                            final Bundle bundle = operation.execute(mContext, request);

                            // bundle is final so that the posted runnable can capture it; the
                            // listener then runs on the main thread, and the worker thread does
                            // not wait for it.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onRequestFinished(request, bundle);
                                }
                            });

                        } catch (final IOException e) {
                            // Only IOException is turned into onRequestError, with e.toString() as
                            // the text, meaning the exception class name plus its message. Any
                            // other exception thrown by execute leaves run() with no callback.
                            e.printStackTrace();
                            // Deliver errors on the main thread like results
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onRequestError(request, e.toString());
                                }
                            });
                        }
                    }
                }
        ).start();
    }

    public void runOperation(RetrofitRequest request, RetrofitRequestListener listener) {
    }
}
