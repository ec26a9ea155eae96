/*
 * Records microphone audio to a file in the app's output directory, then opens PreWorkActivity
 * with that file's path, showing ads unless an ad-removal purchase is recorded. The record button
 * toggles between startRecording and stopRecordingAndProceed, and isRecording tracks which state
 * the recorder is in. The billing side uses BillingManager with UpdateListener, plus a directly
 * bound Play billing service and an IabHelper. Whether the product is owned is kept in
 * mIsPremium_AD and in a SharedPreferences string under AD_KEY. updateUI writes that string, and
 * onCreate and startRecording read it to decide whether to show the banner and interstitial.
 * callAdvertiseLogic must run before anything that uses editor_ad.
 */
package com.dalravik.dankifier.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.vending.billing.IInAppBillingService;
import com.dalravik.dankifier.R;
import com.dalravik.dankifier.billing.BillingManager;
import com.dalravik.dankifier.billing.BillingProvider;
import com.dalravik.dankifier.billing.IabHelper;
import com.dalravik.dankifier.billing.IabResult;
import com.dalravik.dankifier.billing.Inventory;
import com.dalravik.dankifier.billing.SkuRowData;
import com.dalravik.dankifier.utils.GetFile;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own BillingProvider, so onManagerReady receives this activity and the SKU callbacks
 * read purchase state back through isMapPurchased.
 */
public class RecordAudioActivity extends AppCompatActivity
        implements BillingProvider {

    private MediaRecorder mediaRecorder = null;
    private String outputFilePath;
    private ImageButton recordButton = null;
    /**
     * Read by RecordToggleListener to choose between starting and stopping; set to true only after
     * mediaRecorder.start and to false in releaseRecorder.
     */
    public boolean isRecording = false;
    private static final String REMOVE_AD_SKU_ID = "rmve_ad";
    InterstitialAd intAds;
    AdView mAdView;
    BillingProvider mBillingProvider;
    IInAppBillingService mService;
    IabHelper mHelper;
    /**
     * Filled with the owned in-app SKUs reported by the bound billing service in mServiceConn.
     */
    ArrayList<String> skuArraylist = new ArrayList<>();
    SharedPreferences pref_ad;
    private static final String AD_KEY = "isAdPurchase";
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener;
    private static final String PREFERENCE_AD = "AD_PURCHASE";
    /**
     * Set only by updateUI, from whether mBillingManager.purchaseArrayList is empty, and returned
     * by isPremiumPurchased and isMapPurchased.
     */
    private boolean mIsPremium_AD;
    SharedPreferences.Editor editor_ad;
    private static final String TAG = "RecordAudioActivity";
    /**
     * Assigned in onCreateOptionsMenu; updateUI changes its icon only in the purchased branch.
     */
    MenuItem premium;
    private BillingManager mBillingManager;


    /**
     * Runs the SKU query only when a BillingManager exists and its client response code is above
     * SERVICE_DISCONNECTED; otherwise the menu tap does nothing further.
     */
    void inAppPurchase()
    {
        if (mBillingManager != null
                && mBillingManager.getBillingClientResponseCode()
                > BillingClient.BillingResponse.SERVICE_DISCONNECTED)
        {
            onManagerReady(this);
        }
    }

    /**
     * Also called from UpdateListener.onBillingClientSetupFinished, so the SKU query, and the
     * purchase flow when the product is not owned, run once billing setup finishes and not only
     * from the menu.
     */
    public void onManagerReady(BillingProvider billingProvider) {
        this.mBillingProvider = billingProvider;
        // Refresh UI
        querySkuDetails();
    }


    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    @Override
    public boolean isMapPurchased() {
        return isPremiumPurchased();
    }

    public boolean isPremiumPurchased() {
        return mIsPremium_AD;
    }


    /**
     * Query Google Play Billing API for SkuDetails
     */
    private void querySkuDetails() {
        addSkuRows(new ArrayList<>(), getSkuList("inapp"), BillingClient.SkuType.INAPP, null);
    }


    /**
     * The type argument is not used: the result is always a new one-element list holding
     * REMOVE_AD_SKU_ID.
     */
    public final List<String> getSkuList(String type) {
        List<String> skuList = new ArrayList<String>();
        skuList.add(REMOVE_AD_SKU_ID);
        return skuList;
    }


    /**
     * Queries the SKU details and, unless the ad removal is already purchased, starts the purchase flow.
     */
    private void addSkuRows(List<SkuRowData> dataList, final List<String> skuList,
                            final String billingType, final Runnable executeWhenFinished) {
        // The query result arrives asynchronously; when it succeeds with at least one SKU, the
        // stored purchase state decides between welcoming back the owner and launching the
        // purchase flow.
        mBillingProvider.getBillingManager()
                .querySkuDetailsAsync(billingType, skuList, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetails) {
                        if (responseCode != BillingClient.BillingResponse.OK) {
                            // A failed query only logs; the purchase state and preferences stay
                            // unchanged, and the optional callback below still runs.
                            Log.e("RecordAudioActivity", "Unsuccessful query for type: " + billingType + ". Error code: " + responseCode);
                        } else if (skuDetails != null && skuDetails.size() > 0) {
// If we successfully get SKUs, we're definitely connected to the service.
                            Log.e("isMapPurchased", "" + mBillingProvider.isMapPurchased());

                            // This reads mIsPremium_AD as it stands, which is the value from the
                            // last updateUI call.
                            if (mBillingProvider.isMapPurchased()) {
                                Toast.makeText(RecordAudioActivity.this, "Welcome back to Pro Version.", Toast.LENGTH_SHORT).show();

                                updateUI();
                            } else {
                                mBillingProvider.getBillingManager()
                                        .initiatePurchaseFlow(REMOVE_AD_SKU_ID, BillingClient.SkuType.INAPP);

                                // Marks the ad-free flag false while the purchase flow is open;
                                // updateUI writes "true" once a matching purchase is reported.
                                editor_ad.putString("isAdPurchase", "false");
                                editor_ad.commit();
                            }
                        }


                        // Run the callback, if there is one.
                        if (executeWhenFinished != null) {
                            // Runs after every response, including errors and empty SKU lists.
                            executeWhenFinished.run();
                        }
                    }
                });
    }


    private void callAdvertiseLogic() {


        // Opened through the application context, so the same private preferences file is shared
        // across activities; editor_ad is reused by updateUI and addSkuRows, which need this step
        // first.
        pref_ad = this.getApplicationContext().getSharedPreferences(PREFERENCE_AD, Context.MODE_PRIVATE);
        editor_ad = pref_ad.edit();

    }

    private void initIabHelper() {

        // Binds to the Play Store billing service by explicit package; mServiceConn receives the
        // binder and reads the owned purchases.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(this, base64EncodedPublicKey);


        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            // Setup failure returns quietly, so no inventory query happens and the ad-free state
            // stays whatever preferences already hold.
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                try {

                    // Passes mQueryFinishedListener as it is at the moment setup completes; that
                    // field is assigned further down in this method.
                    mHelper.queryInventoryAsync(mQueryFinishedListener);

                } catch (Exception e) {

                }

            }

        });


        mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

            // Only logs a disposed helper or a failed result; the inventory is not read here.
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                    Log.e("mHelper", "null");
                    return;
                }

                // Is it a failure?
                if (result.isFailure()) {

                    Log.e("result", "" + result.isFailure());
                }
            }
        };
    }








    /**
     * Derives the ad-free state from BillingManager's purchase list rather than from any purchase
     * passed in. For example, with one entry in purchaseArrayList it stores "true" and swaps the
     * menu icon; with zero entries it stores "false".
     */
    private void updateUI()
    { if(mBillingManager.purchaseArrayList.size()==0)
        {

            mIsPremium_AD = false;
            editor_ad.putString(AD_KEY, "false");
            editor_ad.commit();

        }
        else
        {

            mIsPremium_AD = true;
            editor_ad.putString(AD_KEY, "true");
            editor_ad.commit();
            // The icon is changed only on the purchased branch, and premium is set only after
            // onCreateOptionsMenu has run.
            premium.setIcon(R.drawable.ic_ad_removed);
        }



    }

    /**
     *  BillingUpdatesListener is registered with BillingManager and receive updates about purchases,
     *  consumptions and BillingClient connection status.
     * */
    private class UpdateListener implements BillingManager.BillingUpdatesListener
    {

        /**
         * Stored by the constructor; the methods here do not read it.
         */
        int inAppType;

        public UpdateListener(int inAppType) {
            this.inAppType = inAppType;
        }

        @Override
        public void onBillingClientSetupFinished() {
            // Starts the SKU query as soon as the billing client is ready.
            onManagerReady(RecordAudioActivity.this);
        }

        @Override
        public void onConsumeFinished(String token, @BillingClient.BillingResponse int result)
        {
            Log.e(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);
            Log.d(TAG, "End consumption flow.");
        }



        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            for(Purchase purchase : purchases)
            {
                // The SKU match ignores case, and each matching purchase triggers its own updateUI
                // call.
                if (purchase.getSku().equalsIgnoreCase(REMOVE_AD_SKU_ID))
                {
                    updateUI();
                }



            }




        }

    }




    /**
     * Reads owned items straight from the bound service; the result only fills skuArraylist and
     * does not change mIsPremium_AD or the preferences.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = com.android.vending.billing.IInAppBillingService.Stub.asInterface(service);

            Bundle ownedItems = null;
            try {
                // API version 3, in-app type, with no continuation token, so only the first page
                // of owned items is requested.
                ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                // A RESPONSE_CODE of 0 means the bundle holds the item, data and signature lists,
                // which are read in parallel by index.
                if (response == 0) {
                    ArrayList<String> ownedSkus =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String>  purchaseDataList =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String>  signatureList =
                            ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    String continuationToken =
                            ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                    for (int i = 0; i < ownedSkus.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        String sku = ownedSkus.get(i);


                        skuArraylist.add(sku);
                    }
                }
            } catch (RemoteException e) {
                Log.e("service connected", e.toString());
            }
            Bundle ownedItems_subs = null;
            try {
                // The subscription response code is read, but the owned subscriptions are not
                // collected.
                ownedItems_subs = mService.getPurchases(3, getPackageName(), "subs", null);
                int response = ownedItems_subs.getInt("RESPONSE_CODE");

            } catch (RemoteException e) {
                Log.e("service connected", e.toString());
            }
        }
    };
    /**
     * PreWorkActivity receives the recorded file path under the "inputAudioPath" extra.
     */
    private void launchPreWorkActivity()
    {
          Intent intent = new Intent(this, PreWorkActivity.class);
          intent.putExtra("inputAudioPath", outputFilePath);
          startActivity(intent);
    }


    /**
     * Also resets the button to its idle mic image and re-enables it, so every stop or error path
     * leaves the UI ready to record again.
     */
    private void releaseRecorder()
    {
        if (mediaRecorder != null)
        {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        isRecording = false;
        recordButton.setImageResource(R.drawable.mic);
        recordButton.setEnabled(true);
    }

    class RecordToggleListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            if (isRecording)
            {
                stopRecordingAndProceed();
            }
            else
            {
                startRecording();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing in onStop frees the microphone whenever the activity leaves the foreground,
        // which discards an unfinished recording.
        releaseRecorder();
    }




   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_audio);
        setToolbar();

        intAds = new InterstitialAd(this.getApplicationContext());
        intAds.setAdUnitId(this.getResources().getString(R.string.full_ad_unit_id));
        AdRequest int_adRequest = new AdRequest.Builder().build();

        intAds.loadAd(int_adRequest);

        intAds.setAdListener(new AdListener() {
            // Loads the next interstitial as soon as one closes, so a later recording can show
            // one.
            public void onAdClosed() {
                // Load the next interstitial.
                intAds.loadAd(new AdRequest.Builder().build());
            }
        });
        // Created before callAdvertiseLogic, yet updateUI needs editor_ad, so any billing callback
        // that reaches updateUI must arrive after the preferences are opened.
        mBillingManager= new BillingManager(this, new UpdateListener(0));
        callAdvertiseLogic();
        initIabHelper();

        // Each recording overwrites the same audio.wav file in the output directory.
        outputFilePath = GetFile.getOutputDirectory(getApplicationContext()) + "/audio.wav";
        Log.e(TAG, outputFilePath);

        recordButton = (ImageButton) findViewById(R.id.recordButton);
        recordButton.setOnClickListener(new RecordToggleListener());

        // mediaRecorder is still null here, so this only puts the button into its idle state.
        releaseRecorder();


       mAdView = (AdView) findViewById( R.id.adView );

        try {
            // With no stored flag, getString returns null and equalsIgnoreCase throws a
            // NullPointerException; the catch below then loads the banner as for a user without
            // the purchase.
            if (pref_ad.getString(AD_KEY, null).equalsIgnoreCase("true")) {

                mAdView.setVisibility(View.GONE);

            } else {

                mAdView.setVisibility(View.VISIBLE);
                if (isThereConnection()) {
                    // AD Code starts.

                    AdRequest request = new AdRequest.Builder().build();
                    mAdView.loadAd(request);

                    // AD code ends...
                } else {
                    mAdView.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e)
        {
            if (isThereConnection()) {
                // AD Code starts.

                AdRequest request = new AdRequest.Builder().build();
                mAdView.loadAd(request);

                // AD code ends...
            } else {
                mAdView.setVisibility(View.GONE);
            }
        }




    }

    /**
     * Only the presence of an active network is tested; its connected state is not checked.
     */
    private boolean isThereConnection()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null)
        { // connected to the internet
            return true;
        }
        return false;
    }

    public void startRecording()
    {
        // Disabled while the recorder is configured, then re-enabled either after start succeeds
        // or by releaseRecorder on failure.
        recordButton.setEnabled(false);
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioEncodingBitRate(705600);
        mediaRecorder.setOutputFile(outputFilePath);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);

        try
        {
            mediaRecorder.prepare();
            try {
                 // When the ad-free flag is "true" recording starts at once. Any other value, or a
                 // missing flag that throws, goes through callIAdNow, which may show an
                 // interstitial first.
                 if (pref_ad.getString(AD_KEY, null).equalsIgnoreCase("true")) {

                    mediaRecorder.start();
                    isRecording = true;
                    recordButton.setImageResource(R.drawable.ic_stop_mic);
                    recordButton.setEnabled(true);

                } else {
                    callIAdNow();
                }
            }
            catch (Exception e)
            {
                callIAdNow();
            }

        }
        catch (IllegalStateException e)
        {
            Toast.makeText(this, getString(R.string.microphone_being_used), Toast.LENGTH_LONG).show();
            releaseRecorder();
        }
        catch (Exception e)
        {
            Toast.makeText(this, getString(R.string.error_try_again), Toast.LENGTH_LONG).show();
            releaseRecorder();
        }
    }

    /**
     * The interstitial is shown only if it has finished loading, and recording starts either way,
     * so the ad never blocks the recording.
     */
    private void callIAdNow() {

        if (intAds.isLoaded()) {
            intAds.show();
        }
        mediaRecorder.start();
        isRecording = true;
        recordButton.setImageResource(R.drawable.ic_stop_mic);
        recordButton.setEnabled(true);
    }


    public void stopRecordingAndProceed()
    {
        // Disabled first so a second tap cannot stop the recorder twice; releaseRecorder
        // re-enables it.
        recordButton.setEnabled(false);
        try
        {
            mediaRecorder.stop();
            releaseRecorder();
            // Runs only after stop succeeds, so PreWorkActivity opens only once the file has been
            // finalized.
            launchPreWorkActivity();
        }
        catch (Exception e)
        {
            // On failure the partial file is not handed on; the user stays here with the recorder
            // released.
            Toast.makeText(this, getString(R.string.error_try_again), Toast.LENGTH_LONG).show();
            releaseRecorder();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_file_explorer).setVisible(false);
        premium = menu.findItem(R.id.action_premium_version);
        // Refreshes purchase state once the premium item exists, so the purchased icon can be
        // applied.
        updateUI();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_premium_version) {

            // The toast does not end the handler: inAppPurchase still runs, and addSkuRows then
            // shows the welcome message instead of a purchase flow when mIsPremium_AD is true.
            if(mIsPremium_AD)
            {Toast.makeText(this, "You already are a premium user!",Toast.LENGTH_LONG).show();}

            inAppPurchase();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        //set a toolbar
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toolbar's navigation icon closes this activity; onStop then releases any
                    // active recorder.
                    finish();
                }
            });

        }

    }
}
