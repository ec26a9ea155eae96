/*
 * Opens each of four screens unpaid and buys the ad removal through its premium menu item. For
 * each screen it checks that opening stores isAdPurchase as "false" in the AD_PURCHASE preferences
 * and that billing setup was logged as failing. It then marks purchases as paid, clicks the item,
 * waits for the preference to turn "true" and checks that the toolbar icon shows the ads as
 * removed.
 */
package com.dalravik.dankifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.dalravik.dankifier.activities.FileExplorerActivity;
import com.dalravik.dankifier.activities.RecordAudioActivity;
import com.dalravik.dankifier.activities.ResultActivity;
import com.dalravik.dankifier.activities.WorkActivity;
import com.dalravik.dankifier.utils.GetFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * Each screen's premium item runs the purchase of the ad removal: unpaid on opening, paid only
 * through the stand-in's test call.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    @After
    public void unpaid() {
        // Puts purchases back to unpaid so later tests start from an unpaid client.
        BillingClient.payPurchasesForTests(false);
    }

    @Test
    public void aPaidPurchaseOnEachScreenRemovesAdsAndOpensThePremiumEffects() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = context.getSharedPreferences("AD_PURCHASE", 0);
        // 2.mp3 in the working folder is the file that DankifierTest expects as effect output.
        File tone = Screens.tone(new File(GetFile.getOutputDirectory(context), "2.mp3"), 1);
        Class<?>[] screens = {FileExplorerActivity.class, RecordAudioActivity.class, ResultActivity.class, WorkActivity.class};
        Activity screen = null;
        for (Class<?> screenClass : screens) {
            BillingClient.payPurchasesForTests(false);
            ShadowLog.clear();
            screen = Robolectric.buildActivity(screenClass.asSubclass(Activity.class), new Intent()
                    .putExtra("inputAudioPath", tone.getPath()).putExtra("outputAudioPath", tone.getPath())).setup().get();
            assertEquals("false", preferences.getString("isAdPurchase", null));
            // The first BillingManager log is the failed setup message, so an unpaid screen sees
            // setup answer with code 1, not OK.
            assertTrue(ShadowLog.getLogsForTag("BillingManager").get(0).msg.endsWith("response code: 1"));

            BillingClient.payPurchasesForTests(true);
            shadowOf(screen).clickMenuItem(R.id.action_premium_version);
            Screens.waitFor(() -> "true".equals(preferences.getString("isAdPurchase", null)));
            Toolbar toolbar = screen.findViewById(R.id.toolbar);
            assertEquals(R.drawable.ic_ad_removed, shadowOf(toolbar.getMenu().findItem(R.id.action_premium_version).getIcon()).getCreatedFromResId());
            // Clearing the preferences lets the next screen start with no stored purchase.
            preferences.edit().clear().commit();
        }
        // After the loop, the screen is WorkActivity, the last one opened and paid for, and its
        // bass boost effect can now be checked.
        screen.findViewById(R.id.bassBoostRadioButton).performClick();
        assertEquals(R.id.bassBoostRadioButton, ((RadioGroup) screen.findViewById(R.id.effectsRadioGroup)).getCheckedRadioButtonId());
    }
}
