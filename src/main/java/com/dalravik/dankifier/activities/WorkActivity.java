/*
 * Runs one audio effect on the file passed in the launching intent and handles buying the
 * ad-removal item. When the start button is pressed, the chosen effect and intensity go to
 * Dankifier. A ProgressHandler on the main looper turns its messages into progress updates, a
 * result screen, or an error reset. Ad removal is tracked three ways: a BillingManager whose setup
 * callback leads to onManagerReady, querySkuDetails and addSkuRows; a bound Play Store billing
 * service that lists owned items with verified signatures; and an IabHelper inventory query. The
 * purchase state is kept in mIsPremium_AD and also stored as the string "true" or "false" in
 * SharedPreferences, which decides whether banner and interstitial ads appear.
 */
package com.dalravik.dankifier.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.SkuType;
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
import com.dalravik.dankifier.utils.Dankifier;
import com.dalravik.dankifier.utils.SeekArc;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class WorkActivity extends AppCompatActivity implements BillingProvider {

    // Debug tag, for logging
    private static final String TAG = "WorkActivity";
    /* Premium version
     * */
    private static final String REMOVE_AD_SKU_ID = "rmve_ad";
    // Public key used to verify purchases
    private static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAntLZTTHweIHA0aFdF0KLWz6ncAOAnapkR/tD9wnYwXUIRKnPOduholbAiq5z93KKC8ZvwK70yXt5HpuFCvEKN5nMQ5di0hp7oS4EZ1gNE652dy1rs0vVxaOA6wcCxdiPxFdPUKWaB+yjjreLlh2eGYqi0DbF5xWWDu63zJFTmk0K6LBuN28sTQXT+pUTEXBiGEUfRH0WxZGrEPVeIa7bWbrh9LE6JdF4x8YI/LHTEUpLMhfqWGZKl8s/Oa1ap0LV6TJUBNX5dqYr/1dAiYIaHJHPVk++sstXeYO5dpWzHoOXbmjnpA5BLux9hi5n18Xzqo4/ZILCrV1Q5gP5uGFZywIDAQAB";
    /**
     * Created at the end of initIabHelper, after startSetup has been called, and passed to
     * queryInventoryAsync from the setup callback. Its callback only logs a null helper or a
     * failed result and records nothing from the inventory.
     */
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener;
    /* User interface components
     * */
    Button audioButton;
    /**
     * The arc's progress plus one becomes the Dankifier intensity when processing starts, while
     * tvDanknessLevel shows the raw progress; for example, progress 49 shows "49%" and sends
     * intensity 50.
     */
    SeekArc danknessLevelSeekBar;
    ProgressBar progressBarProcessing;
    SegmentedGroup effectsRadioGroup;
    TextView tvDanknessLevel;
    /**
     * Holds the text "Dankifying (n%)", which updateProgress keeps in step with
     * progressBarProcessing.
     */
    TextView indicadorPorcentaje;
    LinearLayout progressLayout;
    /**
     * Loaded from the video unit id in onCreate and shown from the premium-effect dialog; its
     * close handler clicks the audio button and loads the next ad.
     */
    InterstitialAd intAds;
    /**
     * Loaded from the full ad unit id and shown by onProcessingFinished when ads are not removed;
     * it reloads itself each time it is closed.
     */
    InterstitialAd intAdso;
    AdView mAdView;
    /**
     * Set in onCreateOptionsMenu; updateUI swaps its icon when the billing purchase list is
     * non-empty.
     */
    MenuItem premium;
    /**
     * Collects the SKUs of owned in-app items whose purchase data passed isPurchaseSignatureValid,
     * filled in onServiceConnected.
     */
    ArrayList<String> skuArraylist = new ArrayList<String>();
    /**
     * Null until the billing service connects, and reset to null when it disconnects.
     */
    IInAppBillingService mService;
    /**
     * Written only by updateUI; it gates the premium effects in EffectCheckedListener and is
     * returned by isMapPurchased.
     */
    private boolean mIsPremium_AD;
    /**
     * Assigned by onManagerReady; every call shown in this class passes this activity, so SKU
     * queries go through this activity's own BillingManager.
     */
    BillingProvider mBillingProvider;
    IabHelper mHelper;
    private BillingManager mBillingManager;
    /**
     * Bound in initIabHelper; when the service connects, it reads owned in-app purchases and then
     * queries subscriptions.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);

            // try to get our previously purchased items
            try {
                // Billing API version 3 for in-app items; a null continuation token requests the
                // first batch of owned items.
                Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                // A response code of 0 is success; any other code skips reading the lists.
                if (response == 0) {
                    ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                    // The three lists are parallel, so index i in each describes the same
                    // purchase; the loop is bounded by ownedSkus, so the other two lists must be
                    // at least as long.
                    for (int i = 0; i < ownedSkus.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        String sku = ownedSkus.get(i);

                        // A sku is recorded only when its purchase JSON verifies against the
                        // embedded public key; otherwise it is only logged.
                        if (isPurchaseSignatureValid(purchaseData, signature)) {
                            skuArraylist.add(sku);
                        } else {
                            Log.e(TAG, "Purchase signature verification failed for sku: " + sku);
                        }
                    }
                }
            } catch (android.os.RemoteException e) {
                // If the remote call fails, the error is logged and the subscription query below
                // still runs.
                Log.e("service connected", e.toString());
            }

            // Subscriptions are queried but not recorded as purchased items
            try {
                Bundle subsItems = mService.getPurchases(3, getPackageName(), "subs", null);
                int response = subsItems.getInt("RESPONSE_CODE");
            } catch (android.os.RemoteException e) {
                Log.e("service connected", e.toString());
            }
        }

    };
    /**
     * Call-to-actions
     */
    private static StartProcessingClickListener startClickListener;
    private static StopProcessingClickListener stopClickListener;
    /**
     * The preference value is stored as the string "true" or "false" rather than a boolean, and
     * readers compare it with equalsIgnoreCase("true").
     */
    private static final String PREFERENCE_AD = "AD_PURCHASE";
    private static final String AD_KEY = "isAdPurchase";
    /**
     * Both are null until callAdvertiseLogic runs in onCreate; updateUI, addSkuRows and the ad
     * checks all depend on them.
     */
    SharedPreferences pref_ad;
    SharedPreferences.Editor editor_ad;

    /**
     * Decodes the embedded X.509 RSA public key and checks a SHA1withRSA signature over the UTF-8
     * bytes of the purchase data. Null data or a null or empty signature returns false. Any
     * exception, such as bad Base64, a bad key or a malformed signature, also returns false, so
     * every failure counts as an invalid purchase. The key is decoded again on each call.
     */
    private static boolean isPurchaseSignatureValid(String signedData, String signature) {
        if (signedData == null || signature == null || signature.length() == 0) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Continues only when BillingManager exists and reports a response code above -1. In that case
     * it reuses onManagerReady, which queries SKU details and then either welcomes back a buyer or
     * starts the purchase flow.
     */
    void inAppPurchase() {
        // Only continue once the billing client has reported a response code
        if (mBillingManager != null
                && mBillingManager.getBillingClientResponseCode() > -1) {
            onManagerReady(this);

        }
    }

    /**
     * Reached both from the menu through inAppPurchase and from
     * UpdateListener.onBillingClientSetupFinished, so the SKU query and its purchase decision run
     * on both paths.
     */
    public void onManagerReady(BillingProvider billingProvider) {
        this.mBillingProvider = billingProvider;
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

    /**
     * Reflects only the last updateUI result; it is false until updateUI sees a non-empty purchase
     * list.
     */
    public boolean isPremiumPurchased() {
        return mIsPremium_AD;
    }

    /**
     * Starts the asynchronous in-app SKU query with an empty row list and no follow-up runnable.
     */
    private void querySkuDetails() {


        addSkuRows(new ArrayList<SkuRowData>(), getSkuList(BillingClient.SkuType.INAPP),
                BillingClient.SkuType.INAPP, null);

    }

    /**
     * The item type is ignored; the result is always a one-element list holding REMOVE_AD_SKU_ID.
     */
    public final List<String> getSkuList(@SkuType String itemType) {
        List<String> list = new ArrayList<String>();
        list.add(REMOVE_AD_SKU_ID);
        return list;
    }

    /**
     * Runs asynchronously through the provider's BillingManager. A non-OK response code is only
     * logged. An OK response with at least one detail leads to a branch on isMapPurchased: true
     * shows a toast and calls updateUI, false starts the purchase flow for REMOVE_AD_SKU_ID.
     * executeWhenFinished runs after any response when it is non-null.
     */
    private void addSkuRows(final List<SkuRowData> inList, List<String> skusList,
                            final @SkuType String billingType, final Runnable executeWhenFinished) {

        mBillingProvider.getBillingManager().querySkuDetailsAsync(billingType, skusList,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        if (responseCode != BillingClient.BillingResponse.OK) {
                            Log.e(TAG, "Unsuccessful query for type: " + billingType
                                    + ". Error code: " + responseCode);
                        } else if (skuDetailsList != null
                                && skuDetailsList.size() > 0) {
                            Log.e("isMapPurchased", "" + mBillingProvider.isMapPurchased());
                            if (mBillingProvider.isMapPurchased()) {
                                Toast.makeText(WorkActivity.this,"Welcome back to Pro Version.", Toast.LENGTH_SHORT).show();
                                updateUI();

                            }else {
                                mBillingProvider.getBillingManager()
                                        .initiatePurchaseFlow(REMOVE_AD_SKU_ID, BillingClient.SkuType.INAPP);
                                // Stores "false" as soon as the flow starts, before its outcome is
                                // known; "true" is written only later, when onPurchasesUpdated
                                // reaches updateUI.
                                editor_ad.putString(AD_KEY, "false");
                                editor_ad.commit();
                            }
                        }

                        if (executeWhenFinished != null) {
                            executeWhenFinished.run();
                        }
                    }
                });
    }

    /**
     * Opens the private AD_PURCHASE preference file and keeps one editor for all later writes;
     * onCreate calls it right after creating BillingManager.
     */
    private void callAdvertiseLogic() {
        pref_ad = getApplicationContext().getSharedPreferences(PREFERENCE_AD, Context.MODE_PRIVATE);
        editor_ad = pref_ad.edit();

    }

    /**
     * Binds to the Play Store billing service, using setPackage to make the intent explicit, which
     * bindService requires on newer Android versions. It then creates an IabHelper with the same
     * public key and debug logging on, and starts its setup. When setup succeeds, the inventory is
     * queried with mQueryFinishedListener.
     */
    private void initIabHelper() {

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);


        // Public key used to verify purchases
        String base64EncodedPublicKey = BASE64_PUBLIC_KEY;

        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A failed setup returns without logging and without querying the inventory.
                if (!result.isSuccess()) {
                    return;
                }
                if (mHelper == null) return;
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Any exception thrown while starting the inventory query is caught and ignored.
                try {
                    mHelper.queryInventoryAsync(mQueryFinishedListener);

                } catch (Exception e) {

                }
            }
        });

        mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (mHelper== null) {
                    Log.e("mHelper","null");
                    return;
                }if (result.isFailure()) {
                    Log.e("result",""+result.isFailure());

                    return;
                }

            }
        };
    }

    /**
     * Derives the premium state from the size of the BillingManager purchase list, so any purchase
     * counts, not just REMOVE_AD_SKU_ID. An empty list gives false and "false"; a non-empty list
     * gives true, "true" and the ad-removed icon. commit writes the preference synchronously
     * before returning.
     */
    private void updateUI() {
        if (mBillingManager.purchaseArrayList.size()==0){
            mIsPremium_AD = false;
            editor_ad.putString(AD_KEY, "false");
            editor_ad.commit();
        }else {
            mIsPremium_AD = true;
            editor_ad.putString(AD_KEY, "true");
            editor_ad.commit();
            premium.setIcon(R.drawable.ic_ad_removed);
        }

    }


    /**
     * Resets the progress indicator when the activity resumes
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Resets the bar and sets the label to "Dankifying (0%)" each time the screen returns to
        // the foreground.
        updateProgress(0);
    }


    /**
     * {@inheritDoc}
     *
     * @param savedInstanceState {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the content view receiving the scaffold
        setContentView(R.layout.activity_work);
        // Build the toolbar of the Dankifier app
        setToolbar();

        // Created before anything else touches billing; UpdateListener calls onManagerReady once
        // the client setup has finished.
        mBillingManager = new BillingManager(this, new UpdateListener(0));
        callAdvertiseLogic();
        initIabHelper();

        // Find the reference to the button
        audioButton = (Button) findViewById(R.id.audioButton);

        // Views showing the state of the process
        danknessLevelSeekBar = (SeekArc) findViewById(R.id.danknessLevelSeekBar);
        progressBarProcessing = (ProgressBar) findViewById(R.id.progressBarProcessing);
        indicadorPorcentaje = (TextView) findViewById(R.id.indicadorPorcentaje);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);

        // Effect selection and intensity views
        effectsRadioGroup = (SegmentedGroup) findViewById(R.id.effectsRadioGroup);
        tvDanknessLevel = (TextView) findViewById(R.id.tvDanknessLevel);

        // Initialize the audio processor
        Dankifier.init(this);


        // Inject the logic of the audio start and stop buttons
        startClickListener = new StartProcessingClickListener();
        stopClickListener = new StopProcessingClickListener();
        // Update the progress bar as initial progress in 0
        updateProgress(0);
        // Listen to effect selection changes
        effectsRadioGroup.setOnCheckedChangeListener(new EffectCheckedListener());
        // Use the start as the injected onClickListener
        audioButton.setOnClickListener(startClickListener);
        // Only the label follows the arc; the intensity is read from the arc again when processing
        // starts.
        danknessLevelSeekBar.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                tvDanknessLevel.setText( progress+ "%");
            }
        });

        mAdView = (AdView) findViewById(R.id.adView);
        try {
            // On a first run the key is missing, so getString returns null and equalsIgnoreCase
            // throws; the catch block then handles it like the not-purchased case.
            if (pref_ad.getString(AD_KEY, null).equalsIgnoreCase("true")) {
                mAdView.setVisibility(View.GONE);
            } else {
                mAdView.setVisibility(View.VISIBLE);
                // Without an active network the banner is hidden instead of requesting an ad.
                if (isNetworkConnected()) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);

                } else {
                    mAdView.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            if (isNetworkConnected()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            } else {
                mAdView.setVisibility(View.GONE);
            }
        }

        intAds = new InterstitialAd(getApplicationContext());
        intAds.setAdUnitId(getResources().getString(R.string.full_int_video_ad_unit_id));
        AdRequest request = new AdRequest.Builder().build();
        intAds.loadAd(request);
        intAds.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // performClick runs whichever listener is attached: the start listener when idle,
                // or the stop listener while processing.
                audioButton.performClick();
                intAds.loadAd(new AdRequest.Builder().build());

            }
        });

        intAdso = new InterstitialAd(getApplicationContext());
        intAdso.setAdUnitId(getResources().getString(R.string.full_ad_unit_id));
        AdRequest requesto = new AdRequest.Builder().build();
        intAdso.loadAd(requesto);
        intAdso.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                intAdso.loadAd(new AdRequest.Builder().build());

            }
        });


    }

    /**
     * Any active network counts as connected, whether or not it actually reaches the internet.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Hides the file explorer entry on this screen and keeps the premium item so updateUI can
        // change its icon.
        menu.findItem(R.id.action_file_explorer).setVisible(false);
        premium = menu.findItem(R.id.action_premium_version);
        // Called here so the premium icon reflects the purchase list once the menu item exists.
        updateUI();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_premium_version:
                // The toast does not stop the call below; for a premium user, addSkuRows then
                // takes the welcome-back branch.
                if (mIsPremium_AD) {
                    Toast.makeText(WorkActivity.this, "You already are a premium user!", Toast.LENGTH_LONG).show();
                }
                inAppPurchase();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Set the toolbar title and the main back navigation style and actions
     */
    private void setToolbar() {
        // Inflate and set the toolbar of the application
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Set the title
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            // Set the toolbar navigation button
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            // Bind the click to this particular action
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    /**
     * For example, 42 sets the bar to 42 and the label to "Dankifying (42%)".
     */
    public void updateProgress(int progressValue) {
        progressBarProcessing.setProgress(progressValue);
        indicadorPorcentaje.setText("Dankifying (" + progressValue + "%)");
    }

    public void disableControls() {
        setControlsEnabled(false);
    }

    public void enableControls() {
        setControlsEnabled(true);
    }

    public void showProgress() {
        updateProgress(0);
        progressLayout.setVisibility(View.VISIBLE);
    }

    public void showStartButton() {
        audioButton.setText(R.string.audio_button_start);
        audioButton.setOnClickListener(startClickListener);
    }

    /**
     * Toggles every child of the effect group plus the arc, but not the audio button, so the stop
     * action stays usable while processing runs.
     */
    private void setControlsEnabled(boolean enabled) {
        int size = effectsRadioGroup.getChildCount();
        for (int i = 0; i < size; i++) {
            effectsRadioGroup.getChildAt(i).setEnabled(enabled);
        }
        danknessLevelSeekBar.setEnabled(enabled);
    }

    public void showStopButton() {
        audioButton.setText(R.string.audio_button_stop);
        audioButton.setOnClickListener(stopClickListener);
    }

    /**
     * Cancels processing and resets the controls to the idle state, then opens ResultActivity with
     * Dankifier's output path. The finish interstitial is shown only if it is loaded and the
     * stored flag is not "true"; a missing flag falls into the catch block and also shows it.
     */
    public void onProcessingFinished() {
        Dankifier.cancelProcessing();
        progressLayout.setVisibility(View.INVISIBLE);
        enableControls();
        showStartButton();

        Intent intent = new Intent(WorkActivity.this, ResultActivity.class);
        intent.putExtra("outputAudioPath",
                Dankifier.getOutputPath());
        startActivity(intent);
        try {
            if (!pref_ad.getString(AD_KEY, null).equalsIgnoreCase("true")) {
                if (intAdso.isLoaded()) {
                    intAdso.show();
                }
            }

        } catch (Exception e) {
            if (intAdso.isLoaded()) {
                intAdso.show();
            }
        }
    }

    /**
     * Inner class receiving the action triggered on the start button
     */
    private class StartProcessingClickListener implements
            View.OnClickListener {
        /**
         * {@inheritDoc}
         *
         * @param view {@inheritDoc}
         */
        @Override
        public void onClick(View view) {
            // Guards against a second start while a run is active.
            if (!Dankifier.isProcessing()) {
                showProgress();
                // Adding one keeps the intensity at 1 or higher; an arc at 0 sends 1.
                Dankifier.setIntensityLevel(danknessLevelSeekBar.getProgress()+1);
                String inputAudioPath = getIntent().getStringExtra(
                        "inputAudioPath");

                // Audio analysed start and stop values
                int userSelectedStartPosition = getIntent().getIntExtra(
                        "userSelectedStartPosition", 0);
                int userSelectedStopPosition = getIntent().getIntExtra(
                        "userSelectedStopPosition", 0);

                // Bound to the main looper, so handleMessage can update views whatever thread
                // sends the messages.
                ProgressHandler progressHandler = new ProgressHandler(
                        Looper.getMainLooper());
                int selectedEffectId = effectsRadioGroup
                        .getCheckedRadioButtonId();

                // The checked radio id picks which one of three Dankifier effects runs, each with
                // the same path, range and handler.
                if (selectedEffectId == R.id.bassBoostRadioButton) {
                    Dankifier.getBassBoost(inputAudioPath,
                            userSelectedStartPosition / 1000f,
                            userSelectedStopPosition / 1000f, progressHandler);
                } else if (selectedEffectId == R.id.commonFryRadioButton) {
                    Dankifier.commonfry(inputAudioPath,
                            userSelectedStartPosition / 1000f,
                            userSelectedStopPosition / 1000f, progressHandler);
                } else if (selectedEffectId == R.id.earRageRadioButton) {
                    Dankifier.earRage(inputAudioPath,
                            userSelectedStartPosition / 1000f,
                            userSelectedStopPosition / 1000f, progressHandler);
                }

                // Disables the effect controls and turns the button into a stop button only after
                // the effect call has been made.
                disableControls();
                showStopButton();
            }
        }

        /**
         * Handler of messages indicating that the progress is being computed
         */
        class ProgressHandler extends Handler {
            /**
             * Parametrized constructor of the handler
             *
             * @param looper Main looper
             */
            ProgressHandler(Looper looper) {
                super(looper);
            }

            /**
             * {@inheritDoc}
             *
             * @param msg {@inheritDoc}
             */
            @Override
            public void handleMessage(Message msg) {
                // Protocol: what 0 carries the percentage in arg1; what 1 signals completion; what 2
                // signals a failed command.
                switch (msg.what) {
                    case 0: // progress update
                        updateProgress(msg.arg1);
                        break;
                    case 1: // processing completed
                        onProcessingFinished();
                        break;
                    case 2: // processing failed
                        // Resets the controls like the stop listener, but also shows an error
                        // toast and does not open the result screen.
                        progressLayout.setVisibility(View.INVISIBLE);
                        enableControls();
                        showStartButton();
                        Toast.makeText(WorkActivity.this, R.string.error_try_again, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }

    /**
     * On stop click listener
     */
    private class StopProcessingClickListener implements
            View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Cancels the run, then restores the idle controls without opening the result screen
            // or showing an ad.
            Dankifier.cancelProcessing();

            progressLayout.setVisibility(View.INVISIBLE);
            enableControls();
            showStartButton();
        }
    }

    /**
     * Listener for radio button group selection on effects
     */
    class EffectCheckedListener implements
            RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The audio button stays disabled while the new selection is checked, and is enabled
            // again at the end of this method.
            audioButton.setEnabled(false);
            RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
            if (radioButton.isChecked()) {
                // Users without premium may only use common fry. Any other choice is switched back
                // at once, which runs this listener again for common fry and passes the check, and
                // then the dialog offers the premium effect.
                if (!mIsPremium_AD && checkedId != R.id.commonFryRadioButton) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WorkActivity.this);
                    effectsRadioGroup.check(R.id.commonFryRadioButton);

                    builder.setTitle(getString(R.string.premium_effect_title))
                            .setMessage(getString(R.string.premium_effect_body))
                            .setPositiveButton(getString(R.string.premium_effect_confirm), new PremiumConfirmListener())
                            .setNegativeButton(getString(R.string.dialog_cancel), new DialogCancelListener());
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }

            }

            audioButton.setEnabled(true);
        }

        /**
         * Confirming does not start a purchase. It shows the video interstitial when ads are not
         * removed and the ad is loaded, and closing that ad clicks the audio button.
         */
        class PremiumConfirmListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    if (!pref_ad.getString(AD_KEY, null).equalsIgnoreCase("true")) {
                        if (intAds.isLoaded()) {
                            intAds.show();
                        }
                    }

                } catch (Exception e) {
                    if (intAds.isLoaded()) {
                        intAds.show();
                    }
                }
            }
        }

        /**
         * Cancelling only dismisses the dialog, so the selection stays on common fry.
         */
        class DialogCancelListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }
    }

    /**
     * Receives BillingManager callbacks; inAppType is stored but nothing shown here reads it.
     */
    private class UpdateListener implements BillingManager.BillingUpdatesListener {
        int inAppType;

        public UpdateListener(int inAppType) {
            this.inAppType = inAppType;
        }

        @Override
        public void onBillingClientSetupFinished() {
            // Once the billing client is set up, the SKU query runs through onManagerReady.
            onManagerReady(WorkActivity.this);
        }

        @Override
        public void onConsumeFinished(String token, int result) {
            Log.e(TAG, "Consumption finished. Result: " + result);


            Log.d(TAG, "End consumption flow.");

        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // updateUI runs once for each purchase whose SKU matches REMOVE_AD_SKU_ID, ignoring
            // case.
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equalsIgnoreCase(REMOVE_AD_SKU_ID)) {
                    updateUI();
                }
            }
        }
    }

}
