package com.dalravik.dankifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.android.vending.billing.InAppBillingServiceStandIn;

/**
 * The app under Robolectric, which hands every bind of the store's billing service the stand-in's
 * binder, as the store app does on a phone.
 */
public class StoreTestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new InAppBillingServiceStandIn());
    }
}
