/*
 * Shows a finished audio clip in a media player. From this screen the user can share the clip,
 * share the app, save a copy under the public "AudioDankifier" directory, or buy ad removal.
 * onCreate sets up the toolbar, a BillingManager with an UpdateListener, the ad preference file
 * and a bound billing service plus IabHelper, then reads the audio path from the intent. It uses
 * the stored "isAdPurchase" flag to decide whether to load a banner ad. Billing callbacks flow
 * into updateUI, which sets mIsPremium_AD, writes the flag to SharedPreferences and swaps the
 * premium menu icon, so callAdvertiseLogic must run before any callback can reach it.
 */
package com.dalravik.dankifier.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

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
import com.dalravik.dankifier.utils.AlertDialogBuilder;
import com.dalravik.dankifier.utils.AsyncTaskAudioDanker;
import com.dalravik.dankifier.utils.mediaplayer.MediaPlayerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements BillingProvider so it can hand itself to onManagerReady, and the SKU query callback
 * then reads purchase state and the manager back through that interface.
 */
public class ResultActivity extends AppCompatActivity implements BillingProvider {
    IabHelper mHelper;
    public AlertDialog alertDil;
    AdView mAdView;
    /**
     * In-memory ad-removal state; it starts false and only updateUI changes it.
     */
    private boolean mIsPremium_AD;
    private static final String REMOVE_AD_SKU_ID = "rmve_ad";
    private static final String TAG = "ResultActivity";
    private BillingManager mBillingManager;
    MenuItem premium;
    BillingProvider mBillingProvider;

    /**
     * Starts the SKU query only when a manager exists and its client response code ranks above
     * SERVICE_DISCONNECTED; lower codes make the menu tap do nothing.
     */
    void inAppPurchase()
    {
        if (mBillingManager != null
                && mBillingManager.getBillingClientResponseCode() > BillingClient.BillingResponse.SERVICE_DISCONNECTED) {
            onManagerReady(ResultActivity.this);
        }
    }

    /**
     * The provider must be stored before querySkuDetails runs, because addSkuRows reads
     * mBillingProvider inside its request and callback.
     */
    public void onManagerReady(BillingProvider billingProvider) {
        mBillingProvider = billingProvider;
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
     * Billing callbacks from BillingManager: a finished setup starts the SKU query, and updated
     * purchases refresh the ad state through updateUI.
     */
    private class UpdateListener implements BillingManager.BillingUpdatesListener {
        int inAppType;

        public UpdateListener(int inAppType) {
            this.inAppType = inAppType;
        }

        @Override
        public void onBillingClientSetupFinished() {
            onManagerReady(ResultActivity.this);
        }

        @Override
        public void onConsumeFinished(String token, @BillingClient.BillingResponse int result) {
            Log.e(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);
            Log.d(TAG, "End consumption flow.");
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            for (Purchase purchase : purchases) {
                // The SKU match ignores case, and updateUI runs once per matching purchase; it
                // reads the manager's purchaseArrayList rather than the list passed in here.
                if (purchase.getSku().equalsIgnoreCase(ResultActivity.REMOVE_AD_SKU_ID))
                    updateUI();
            }
        }
    }

    /**
     * executeWhenFinished is null here, so the final step in the SKU callback runs nothing for
     * this query.
     */
    private void querySkuDetails() {
        final List<SkuRowData> inAppDataList = new ArrayList<>();

        final Runnable executeWhenFinished = null;
        addSkuRows(inAppDataList, getSkuList(BillingClient.SkuType.INAPP), BillingClient.SkuType.INAPP, executeWhenFinished);
    }

    /**
     * itemType is ignored; every call returns a new one-element list holding the ad-removal SKU.
     */
    public final List<String> getSkuList(String itemType) {
        List<String> skuList = new ArrayList<>();
        skuList.add(REMOVE_AD_SKU_ID);
        return skuList;
    }

    private void addSkuRows(final List<SkuRowData> skuRowDataList, List<String> skusList, final String billingType,
                            final Runnable executeWhenFinished) {
        // The query is asynchronous. On success with at least one SKU, an owner gets a welcome
        // toast and a UI refresh, and anyone else is sent straight into the purchase flow.
        mBillingProvider.getBillingManager().querySkuDetailsAsync(billingType, skusList,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@BillingClient.BillingResponse int responseCode,
                                                     List<SkuDetails> skuDetailsList) {
                        // A failed query is only logged, and an OK response with a null or empty
                        // list does nothing, so in both cases neither the UI nor the stored flag
                        // changes.
                        if (responseCode != BillingClient.BillingResponse.OK) {
                            Log.e(TAG, "Unsuccessful query for type: " + billingType
                                    + ". Error code: " + responseCode);
                        } else if (skuDetailsList != null
                                && skuDetailsList.size() > 0) {
                            Log.e("isMapPurchased",""+mBillingProvider.isMapPurchased());
                            // isMapPurchased returns mIsPremium_AD, which becomes true only after
                            // updateUI has seen a non-empty purchaseArrayList.
                            if (mBillingProvider.isMapPurchased()) {
                                Toast.makeText(ResultActivity.this, "Welcome back to Pro Version.", Toast.LENGTH_SHORT).show();
                                updateUI();
                            } else
                            {
                               mBillingProvider.getBillingManager().initiatePurchaseFlow(REMOVE_AD_SKU_ID, BillingClient.SkuType.INAPP);
                                // editor_ad comes from callAdvertiseLogic in onCreate, which runs
                                // before any billing callback can arrive here.
                                editor_ad.putString("isAdPurchase","false");
                                editor_ad.commit();
                            }

                        }

                        if (executeWhenFinished != null) {
                            executeWhenFinished.run();
                        }
                    }
                });
    }

    IInAppBillingService mService;

    /**
     * On connect, this asks the Play billing service (API version 3) for owned in-app items and
     * collects their SKUs into skuArraylist; on disconnect it drops the service reference.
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
            try {
                Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                // A response code of 0 means success in the billing service protocol, and the
                // purchase lists are read only in that case.
                if (response == 0) {
                    ArrayList<String> ownedSkus =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList =
                            ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    String continuationToken =
                            ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                    // The SKU, purchase data and signature lists are read by the same index, so
                    // they are expected to have equal lengths; only RemoteException is caught
                    // around this loop.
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

            try {
                Bundle subscriptionItems = mService.getPurchases(3, getPackageName(), "subs", null);

                subscriptionItems.getInt("RESPONSE_CODE");
            } catch (RemoteException e) {
                Log.e("service connected", e.toString());
            }
        }
    };
    /**
     * Assigned in initIabHelper after startSetup is called; the setup callback reads this field
     * when it fires, not when it is registered.
     */
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener;
    private static final String PREFERENCE_AD = "AD_PURCHASE";
    private static final String AD_KEY = "isAdPurchase";
    ArrayList<String> skuArraylist = new ArrayList<String>();
    SharedPreferences pref_ad;
    SharedPreferences.Editor editor_ad;

    /**
     * Opens the private AD_PURCHASE preference file and keeps one editor; every write in this
     * class goes through commit, which saves synchronously.
     */
    private void callAdvertiseLogic() {
        pref_ad = getApplicationContext().getSharedPreferences(PREFERENCE_AD, Context.MODE_PRIVATE);
        editor_ad = pref_ad.edit();
    }

    /**
     * Binds the billing service with an explicit Play Store package, since implicit service
     * intents are rejected on newer Android. It then starts IabHelper setup, which queries the
     * inventory if setup succeeds.
     */
    private void initIabHelper() {
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        this.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        mHelper = new IabHelper(ResultActivity.this,
                "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    return;
                }

                // Guards against the helper being cleared between startSetup and this callback.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    // Any exception from the inventory query is swallowed, so a failed query
                    // leaves every field unchanged.
                    mHelper.queryInventoryAsync(mQueryFinishedListener);
                } catch (Exception e) {
                }
            }
        });

        // Listener that's called when we finish querying the items and subscriptions we own
        mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                    Log.e("mHelper", "null");
                    return;
                }
                // Failures are only logged and the inventory is not read, so this listener never
                // changes the ad state.
                if (result.isFailure()) {
                    Log.e("result", "" + result.isFailure());
                }
            }
        };
    }

    /**
     * The branch depends only on the size of the manager's purchase list. For example, one owned
     * purchase gives size 1, so "true" is stored and the next onCreate hides the banner; size 0
     * stores "false". The icon changes only on the owned path.
     */
    private void updateUI() {
        if (mBillingManager.purchaseArrayList.size() == 0) {
            mIsPremium_AD = false;
            editor_ad.putString("isAdPurchase", "false");
            editor_ad.commit();

        } else {
            // We have it!
            mIsPremium_AD = true;
            editor_ad.putString("isAdPurchase", "true");
            editor_ad.commit();
            premium.setIcon(R.drawable.ic_ad_removed);

        }
    }

    /**
     * Builds the target as <public dir>/AudioDankifier/<name>.mp3, so "clip" becomes
     * .../AudioDankifier/clip.mp3. An existing name gets a toast and no copy; otherwise the copy
     * runs asynchronously. mkdir creates only the last directory level.
     */
    public void scanFile(String fileName) {
        String saveLocation = Environment.getExternalStoragePublicDirectory("AudioDankifier").toString();
        File file_saveLocation = new File(saveLocation);
        if (!file_saveLocation.exists()) {
            file_saveLocation.mkdir();
        }

        String name = saveLocation + "/" + fileName + ".mp3";

        if (new File(name).exists()) {
            Toast.makeText(ResultActivity.this, "\"" + fileName + "\" filename already exists.", Toast.LENGTH_SHORT).show();
        } else {

            File oldFile = new File(audioPath);
            File savedPath = new File(name);
            AsyncTaskAudioDanker copyAudio = new AsyncTaskAudioDanker(getApplicationContext());
            copyAudio.execute(oldFile, savedPath);
            // The flag is set as soon as the copy starts, not when it completes, and from then on
            // the save button shows a toast instead of the dialog.
            isFileSaved = true;
        }
    }

    public boolean isFileSaved = false;
    private MediaPlayerView mediaPlayerView;

    private String audioPath;

    private Button shareApp;

    private ImageButton rateBut;

    private ImageButton shareBut;

    private ImageButton saveBut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        setToolbar();
        mBillingManager = new BillingManager(this, new UpdateListener(0));
        callAdvertiseLogic();
        initIabHelper();

        // This path feeds the player, the share intent and both save methods.
        audioPath = getIntent().getStringExtra("outputAudioPath");

        mediaPlayerView = findViewById(R.id.media_player_view);
        mediaPlayerView.setMediaPath(audioPath);
        // Lets the player view follow the activity lifecycle itself, with no playback handling
        // needed in this class.
        mediaPlayerView.observeLifecycle(getLifecycle());
        mediaPlayerView.setEditorMode(false);

        initButtons();
        addStyledTitle();


        mAdView = findViewById(R.id.adView);

        // getString defaults to null, so on first launch equalsIgnoreCase throws a
        // NullPointerException. The catch block then loads an ad when online, so users with no
        // stored flag see ads.
        try {
            if (pref_ad.getString(AD_KEY, null).equalsIgnoreCase("true")) {
                mAdView.setVisibility(View.GONE);
            } else {
                mAdView.setVisibility(View.VISIBLE);
                // When offline, the banner is hidden instead of being left as an empty view.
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

    }

    /**
     * Counts the device as connected whenever an active network exists, whatever its connection
     * state.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Hides the file explorer item, keeps a reference to the premium item for updateUI, and runs
     * updateUI so the stored flag and icon match the current purchase list each time the menu is
     * created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem fileExplorer = menu.findItem(R.id.action_file_explorer);
        fileExplorer.setVisible(false);
        premium = menu.findItem(R.id.action_premium_version);
        updateUI();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // A premium user gets a toast, but inAppPurchase still runs in both cases; for an owner,
        // the SKU callback shows the welcome message instead of the purchase flow.
        if (id == R.id.action_premium_version) {
            if (mIsPremium_AD) {
                Toast.makeText(ResultActivity.this, "You already are a premium user!", Toast.LENGTH_LONG).show();
            }
            inAppPurchase();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Tries DankAudio0.mp3, DankAudio1.mp3 and so on, and returns the first name that does not
     * exist. For example, if 0 and 1 exist, it returns DankAudio2.mp3; the loop exits only when it
     * finds a free name.
     */
    private String findFreeAudioPath() {
        String saveLocation = Environment.getExternalStoragePublicDirectory("AudioDankifier").toString();
        File file_saveLocation = new File(saveLocation);
        if (!file_saveLocation.exists()) {
            file_saveLocation.mkdir();
        }

        int i = 0;
        while (true) {
            String path = saveLocation + "/DankAudio" + i + ".mp3";
            if (!new File(path).exists()) {
                return path;
            }
            i++;
        }
    }

    /**
     * Does the same asynchronous copy as scanFile but picks the name automatically with
     * findFreeAudioPath, so it never overwrites an existing file.
     */
    public void saveAudioCopy() {

        File oldFile = new File(audioPath);
        File savedPath = new File(findFreeAudioPath());

        AsyncTaskAudioDanker copyAudio = new AsyncTaskAudioDanker(getApplicationContext());
        copyAudio.execute(oldFile, savedPath);

        isFileSaved = true;

    }

    /**
     * Sends the share_app_message string as plain text through a chooser.
     */
    public void shareAppMeth() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String shareBody = getString(R.string.share_app_message);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(intent, "Share this app"));
    }

    /**
     * Does nothing if the clip file is missing. The authority is the package name plus
     * ".provider", and the read-permission flag lets the chosen app open the content URI.
     */
    public void shareAudio() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File audioFile = new File(audioPath);
        if (audioFile.exists()) {
            intent.setType("application/mp3");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", audioFile));
            startActivity(Intent.createChooser(intent, "Share Audio"));
        }
    }

    /**
     * Builds the heading from three colored spans (black, red, black) and appends them to whatever
     * text the view already holds.
     */
    private void addStyledTitle() {
        SpannableString spannableString1 = new SpannableString("Your audio, ");
        spannableString1.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 0, spannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spannableString2 = new SpannableString("DANKIFIED");
        spannableString2.setSpan(new ForegroundColorSpan(Color.rgb(222, 82, 70)), 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spannableString3 = new SpannableString(":");
        spannableString3.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 0, spannableString3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView text = findViewById(R.id.text_view_player);

        text.append(spannableString1);
        text.append(spannableString2);
        text.append(spannableString3);
    }

    /**
     * The feedback dialog is created once here and reused on every tap by ShowAlertListener.
     */
    private void initButtons() {
        alertDil = new AlertDialogBuilder(this).create();
        shareApp = findViewById(R.id.button_share_app);
        shareBut = findViewById(R.id.button_share_audio);
        saveBut = findViewById(R.id.button_save);
        rateBut = findViewById(R.id.button_feedback);

        shareBut.setOnClickListener(new ShareAudioListener());
        shareApp.setOnClickListener(new ShareAppListener());
        saveBut.setOnClickListener(new ScanFileListener());
        rateBut.setOnClickListener(new ShowAlertListener());
    }

    class ShowAlertListener implements View.OnClickListener {

        public void onClick(View v) {
            alertDil.show();
        }

    }

    /**
     * The first save opens a naming dialog; once isFileSaved is true, later taps only show a
     * toast. The dialog cannot be cancelled from outside, so only its two buttons close it.
     */
    class ScanFileListener implements View.OnClickListener {
        public void onClick(View v) {
            if (!isFileSaved) {
                final Dialog dialog = new Dialog(ResultActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.custom_dialog_save);
                final EditText editText = dialog.findViewById(R.id.etFileName);
                dialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A blank or whitespace-only name keeps the dialog open with a toast;
                        // otherwise the trimmed name is used, so "  clip " is saved as clip.mp3.
                        if (editText.getText().toString().trim().length() == 0) {
                            Toast.makeText(ResultActivity.this, "Please enter file name", Toast.LENGTH_SHORT).show();
                        } else {

                            dialog.dismiss();
                            scanFile(editText.getText().toString().trim());
                        }

                    }
                });
                dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            } else {
                Toast.makeText(ResultActivity.this, getString(R.string.file_already_saved), Toast.LENGTH_LONG).show();
            }
        }
    }


    class ShareAppListener implements View.OnClickListener {
        public void onClick(View v) {
            shareAppMeth();
        }
    }

    class ShareAudioListener implements View.OnClickListener {
        public void onClick(View v) {
            shareAudio();
        }
    }


}
