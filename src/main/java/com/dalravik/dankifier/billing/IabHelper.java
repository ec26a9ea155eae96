/*
 * Connects to the store's in-app billing service and asks it for owned in-app items. startSetup
 * binds the service and reports through its listener once the binder arrives, or at once if
 * binding is refused. queryInventoryAsync uses the stored service for a remote call on a new
 * thread and posts the result back to the main thread, so setup has to have connected before a
 * query runs.
 */
package com.dalravik.dankifier.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

/**
 * Binds the store's in-app billing service and queries the in-app items the user owns.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * A code of the helper's own, negative unlike the service codes above, reported when the
     * remote call throws.
     */
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;

    private final Context context;
    private boolean debugLogging;
    private IInAppBillingService service;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public IabHelper(Context context, String base64PublicKey) {
        // Keeps the application context, which binding and the package name need and which
        // outlives any single screen.
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Reports success once the billing service answers the bind, failure where it can't be bound.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the package makes the bind intent explicit, which the platform requires when
        // binding a service.
        serviceIntent.setPackage("com.android.vending");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                if (debugLogging) Log.d(TAG, "Billing service connected.");
                // A null interface from the binder counts as billing unavailable rather than
                // success.
                listener.onIabSetupFinished(new IabResult(service != null
                        ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // When bindService returns false no connection callback follows, so failure is reported
        // here; on true the result arrives later in onServiceConnected.
        if (!context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
        }
    }

    /**
     * Asks the service for the owned in-app items off the main thread and reports on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int response;
                Inventory inventory = null;
                try {
                    // Asks, with billing API version 3, for items of type inapp; the null
                    // continuation token requests the first page.
                    Bundle ownedItems = service.getPurchases(3, context.getPackageName(), "inapp", null);
                    response = ownedItems.getInt("RESPONSE_CODE");
                    // An Inventory is made whenever the call returns, whatever its response code;
                    // only a RemoteException leaves it null, and the result then carries -1001.
                    inventory = new Inventory();
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                final IabResult result = new IabResult(response);
                final Inventory found = inventory;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, found);
                    }
                });
            }
        }).start();
    }
}
