/*
 * Lists the audio files and subfolders of one directory at a time, starting at external storage,
 * and passes a tapped file's path to PreWorkActivity. It also drives an in-app purchase that
 * removes ads. scanDirectory runs an AsyncTaskGetSongs that filters a directory off the main
 * thread, then installs a fresh FileExplorerAdapter whose first row ("..") goes to the parent.
 * When BillingManager setup finishes, or the premium menu item is tapped, onManagerReady queries
 * the single SKU and then either welcomes an owner or starts the purchase flow. updateUI copies
 * ownership into mIsPremium_AD, the "AD_PURCHASE" preferences and the menu icon, so editor_ad and
 * premium must be set before any path reaches it.
 */
package com.dalravik.dankifier.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileExplorerActivity extends AppCompatActivity implements BillingProvider{
    private static final String TAG = "FileExplorerActivity";
    /**
     * Preference file and key for the ad-removal flag, which is stored as the string "true" or
     * "false", not as a boolean.
     */
    private static final String PREFERENCE_AD = "AD_PURCHASE";
    private static final String AD_KEY = "isAdPurchase";
    RecyclerView recyclerView;
    FileExplorerAdapter mAdapter;
    /**
     * Directory of the scan that was started most recently; ParentFolder reads it to find where
     * ".." leads.
     */
    public File currentDir;
    /**
     * Holds the running or last scan, so that scanDirectory can refuse to start a second one while
     * one is in progress.
     */
    private AsyncTaskGetSongs songsTask;
    /**
     * Null until onCreateOptionsMenu runs; updateUI dereferences it in the owned branch.
     */
    MenuItem premium;
    private static final String REMOVE_AD_SKU_ID = "rmve_ad";
    SharedPreferences.Editor editor_ad;
    SharedPreferences pref_ad;
    IabHelper mHelper;
    /**
     * Written only by updateUI; read by isPremiumPurchased and by the premium menu handler.
     */
    private boolean mIsPremium_AD;
    /**
     * Each service connection appends to this list, and this class never clears it.
     */
    ArrayList<String> skuArraylist = new ArrayList<>();
    IInAppBillingService mService;
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener;
    private BillingManager mBillingManager;
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Drops the dead binder so that later code does not call through a disconnected
            // service.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            // Check here to see if the user owns the item...
            try {
                // Asks the bound service, at API version 3, for owned one-time ("inapp") items; a
                // null continuation token requests the first page.
                Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                // A response code of 0 means success; any other code skips the loop.
                if (response == 0) {
                    ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                    // loop through all the skus returned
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

            // Check for subs...
            try {
                Bundle ownedSubs = mService.getPurchases(3, getPackageName(), "subs", null);
                int response = ownedSubs.getInt("RESPONSE_CODE");
            } catch (RemoteException e) {
                Log.e("service connected", e.toString());
            }
        }
    };

    /**
     * Only goes ahead when the manager exists and reports a response code above -1; otherwise a
     * tap on the premium item does nothing.
     */
    void inAppPurchase() {
        if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() > -1) {

            onManagerReady(this);
        }
    }

    /**
     * Reached both from the setup-finished callback and from the menu. The provider is stored
     * first because addSkuRows reads mBillingProvider.
     */
    public void onManagerReady(BillingProvider billingProvider) {
        mBillingProvider = billingProvider;
        querySkuDetails();
    }

    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    /**
     * Delegates to mIsPremium_AD, so the answer is whatever the last updateUI call decided.
     */
    @Override
    public boolean isMapPurchased() {
        return isPremiumPurchased();
    }

    public boolean isPremiumPurchased() {

        return mIsPremium_AD;

    }

    /**
     * Null until onManagerReady; here it is always this activity.
     */
    BillingProvider mBillingProvider;

    private void querySkuDetails() {
        List<SkuRowData> inappSkuDetailsRowData = new ArrayList<>();
        // Queries only the one-time purchase type and passes no completion runnable.
        addSkuRows(inappSkuDetailsRowData, getSkuList("inapp"), BillingClient.SkuType.INAPP, null);
    }


    /**
     * Ignores type and returns a new one-element list holding REMOVE_AD_SKU_ID.
     */
    public final List<String> getSkuList(String type) {

        List<String> skuList = new ArrayList<>();
            skuList.add(REMOVE_AD_SKU_ID);


        return skuList;
    }

    /**
     * Runs the SKU query asynchronously. If it succeeds with at least one detail entry, it
     * branches on current ownership; on an error code it only logs.
     */
    private void addSkuRows(final List<SkuRowData> skuRowDataList, List<String> skuList, @BillingClient.SkuType final String billingType, final Runnable executeWhenFinished) {
        mBillingProvider.getBillingManager().querySkuDetailsAsync(
                billingType, skuList, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        if (responseCode != BillingClient.BillingResponse.OK) {
                            Log.e(TAG, "Unsuccessful query for type: " + billingType
                                    + ". Error code: " + responseCode);
                        } else if (skuDetailsList != null && skuDetailsList.size() > 0) {

                            // Because onBillingClientSetupFinished also lands here, a user not yet
                            // marked premium is sent into the purchase flow as soon as setup
                            // completes.
                            Log.e("isMapPurchased", mBillingProvider.isMapPurchased()+"");
                                if (mBillingProvider.isMapPurchased()) {
                                    Toast.makeText(FileExplorerActivity.this, "Welcome back to Pro Version.", Toast.LENGTH_SHORT).show();
                                    updateUI();
                                } else {
                                    mBillingProvider.getBillingManager().initiatePurchaseFlow(REMOVE_AD_SKU_ID, BillingClient.SkuType.INAPP);
                                    // Stores "false" before the purchase outcome is known;
                                    // onPurchasesUpdated can later call updateUI to overwrite it.
                                    editor_ad.putString(AD_KEY, "false");
                                    editor_ad.commit();
                                }
                        }

                            // Runs after every response, whether it succeeded or failed.
                            if (executeWhenFinished != null) {
                                executeWhenFinished.run();
                            }

                    }
                });
    }

//Region IN_APP BILLING////////////////////////////////////////////////////////////////////////////////////////////////////

    private void callAdvertiseLogic() {
        // Must run before anything calls updateUI, which writes through editor_ad.
        pref_ad = getApplicationContext().getSharedPreferences(PREFERENCE_AD, Context.MODE_PRIVATE);
        editor_ad = pref_ad.edit();
    }

    private void initIabHelper() {
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the bind intent explicit, which recent Android versions
        // require for binding to a service.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        // A second billing path alongside BillingManager and the bound service; it only logs its
        // query results.
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh no, there was a problem.
                } else {
                    // Hooray, IAB is fully set up.
                    if (mHelper == null) return;

                    Log.d(TAG, "Setup successful. Querying inventory.");
                    try {
                        // The mQueryFinishedListener field is read when this callback runs, not
                        // when startSetup is called, so it has to be assigned by then.
                        mHelper.queryInventoryAsync(mQueryFinishedListener);
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // Returns early when mHelper is null.
                if (mHelper == null) {
                    Log.e("mHelper", "null");
                    return;
                }

                if (result.isFailure()) {
                    Log.e("result", result.isFailure() + "");
                }
            }
        };
    }

    /**
     * Treats any entry in purchaseArrayList as ownership; it does not check which SKU it is. For
     * example, one purchase makes the flag true, stores "true" and changes the icon. An empty list
     * stores "false" but leaves the icon as it was.
     */
    private void updateUI() {
        if (mBillingManager.purchaseArrayList.size() == 0) {
            mIsPremium_AD = false;
            editor_ad.putString(AD_KEY, "false");
            editor_ad.commit();
        } else {
            mIsPremium_AD = true;
            editor_ad.putString(AD_KEY, "true");
            editor_ad.commit();
            // Needs premium to be non-null, which holds only after onCreateOptionsMenu.
            premium.setIcon(R.drawable.ic_ad_removed);
        }
    }
//End Region: IN_APP BILLING////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_explorer);
        setToolbar();

        // Creates the manager before preferences and the service binding; its listener calls back
        // into onManagerReady and updateUI.
        mBillingManager = new BillingManager(this, new UpdateListener(0));
        callAdvertiseLogic();
        initIabHelper();
        //RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The first scan starts at the external storage root.
        scanDirectory(Environment.getExternalStorageDirectory());
    }

    /**
     * A request that arrives while a scan is pending or running is dropped, not queued; for
     * example, a quick second tap on a folder is ignored. currentDir changes only when a scan
     * actually starts.
     */
    public void scanDirectory(File fileDir) {

        /*
        Check the status of AsyncTask for processing.
         */
        if (songsTask == null || songsTask.getStatus() == AsyncTask.Status.FINISHED) {
            currentDir = fileDir;
            songsTask = new AsyncTaskGetSongs();
            songsTask.execute(currentDir);
        }

    }

    private class AsyncTaskGetSongs extends AsyncTask<File, Void, List<File>> {

        /**
         * Compared against the lower-cased extension, so "Song.MP3" matches "mp3".
         */
        private final List<String> allowedExtensions = Collections.unmodifiableList(Arrays.asList(new String[]{"aac", "mp3", "wav", "3gp", "ogg", "wma", "m4a"}));

        private String getFileExtension(File file) {
            String path = file.getPath();
            String result = "";
            // Searches the whole path, not just the name. "a.mp3" gives "mp3", "track" gives "",
            // and "/x.y/track" gives "y/track", which matches nothing.
            int dotIndex = path.lastIndexOf('.');
            if (dotIndex >= 0) {
                result = path.substring(dotIndex + 1);
            }
            return result;
        }

        @Override
        public List<File> doInBackground(File... params) {

            File directory = params[0];
            List<File> fileList = new ArrayList<>();
            // listFiles returns null for an unreadable path or a non-directory, which yields an
            // empty list. The directory is listed a second time for the loop.
            if (directory.listFiles() != null) {
                for (final File fileEntry : directory.listFiles()) {
                    // Hidden entries are skipped. Directories are kept whatever they contain.
                    // Entries are not sorted and keep listFiles order.
                    if (!fileEntry.isHidden()) {
                        if (fileEntry.isDirectory()) {
                            fileList.add(fileEntry);
                        } else if (allowedExtensions.contains(getFileExtension(fileEntry).toLowerCase())) {
                            fileList.add(fileEntry);
                        }
                    }
                }
            }
            return fileList;
        }

        @Override
        public void onPostExecute(List<File> files) {
            super.onPostExecute(files);

            /*
            Setup recycler view with fetched list of files.
             */
            mAdapter = new FileExplorerAdapter(FileExplorerActivity.this, files);
            // Each scan replaces the adapter, so the whole list is rebuilt instead of updated.
            recyclerView.setAdapter(mAdapter);
        }
    }


    /**
     * Row 0 is always the ".." entry, and row p for p ≥ 1 shows fileList[p - 1]. View type 0 is
     * the parent row, 1 is a file and 2 is a folder.
     */
    public class FileExplorerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        List<File> fileList;

        public FileExplorerAdapter(Context context, List<File> fileList) {

            this.context = context;
            this.fileList = fileList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_file, parent, false);
            // Any type other than 0 or 2 falls through to FileViewHolder.
            switch (viewType) {
                case 0:
                    return new ParentFolder(view);
                case 2:
                    return new FolderViewHolder(view);
            }

            return new FileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            int viewType = holder.getItemViewType();
            // Type 0 needs no binding because ParentFolder sets its text in its constructor.
            if (viewType == 1) {
                ((FileViewHolder) holder).bindFile(fileList.get(position - 1));
            } else if (viewType == 2) {
                ((FolderViewHolder) holder).bindFolder(fileList.get(position - 1));
            }
        }

        @Override
        public int getItemViewType(int position) {

            // With fileList [Music/, a.mp3], position 0 gives 0, position 1 gives 2 (folder) and
            // position 2 gives 1 (file).
            int viewType = 1;
            if (position == 0) {
                viewType = 0;
            } else if (fileList.get(position - 1).isDirectory()) {
                viewType = 2;
            }

            return viewType;
        }

        @Override
        public int getItemCount() {
            // With no list there is still the ".." row, so the count is 1.
            if (fileList == null) {
                return 1;
            }
            return fileList.size() + 1;
        }

        //<editor-fold desc="ViewHolder Class">

        private class ParentFolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView tvFolderName;
            private ImageView img;

            public ParentFolder(View itemView) {
                super(itemView);

                // Reuses the item_file layout, fixes the label to ".." and hides the icon.
                tvFolderName = (TextView) itemView.findViewById(R.id.text);
                img = (ImageView) itemView.findViewById(R.id.icon);
                tvFolderName.setText("..");
                img.setVisibility(View.GONE);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                // At the filesystem root getParentFile returns null, so the tap does nothing.
                if (currentDir.getParentFile() != null) {
                    scanDirectory(currentDir.getParentFile());
                }
            }
        }

        private class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private File folder;
            private TextView nameView;


            public FolderViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.text);
                itemView.setOnClickListener(this);
            }

            /**
             * Holders are recycled, so each bind replaces the folder that onClick will open.
             */
            public void bindFolder(File folder) {
                this.folder = folder;
                nameView.setText(folder.getName());
            }

            @Override
            public void onClick(View v) {
                scanDirectory(folder);
            }
        }

        private class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private File file;
            private TextView nameView;
            private ImageView iconView;

            public FileViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.text);
                iconView = (ImageView) itemView.findViewById(R.id.icon);
                // Only file rows hide the icon; FolderViewHolder leaves it as the layout sets it.
                iconView.setVisibility(View.GONE);
                itemView.setOnClickListener(this);
            }

            public void bindFile(File file) {
                this.file = file;
                nameView.setText(file.getName());
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PreWorkActivity.class);
                // PreWorkActivity receives the absolute file path under the "inputAudioPath"
                // extra.
                intent.putExtra("inputAudioPath", file.getPath());
                context.startActivity(intent);

            }
        }
        //</editor-fold>
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

         // Hides the file explorer entry, since this screen already is the explorer.
         menu.findItem(R.id.action_file_explorer).setVisible(false);
        premium = menu.findItem(R.id.action_premium_version);
        // Syncs the flag and the icon with BillingManager's purchase list as soon as the menu
        // exists.
        updateUI();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();

        switch (i) {
            case R.id.action_premium_version:
                // The toast does not stop the flow: inAppPurchase still runs, and for an owner the
                // SKU callback takes the welcome branch instead of buying.
                if (mIsPremium_AD) {
                    Toast.makeText(FileExplorerActivity.this, "You already are a premium user!" , Toast.LENGTH_LONG).show();
                }
                inAppPurchase();
                break;
            default:
                // Other menu items go to the default handling.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            // The navigation icon closes this screen.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private class UpdateListener implements BillingManager.BillingUpdatesListener{
        int inAppType;
        public UpdateListener(int Type) {
            inAppType =Type;
        }
        @Override
        public void onBillingClientSetupFinished() {
            // Starts the SKU query once the billing client is ready.
            onManagerReady(FileExplorerActivity.this);
        }
        @Override
        public void onConsumeFinished(String token, @BillingClient.BillingResponse int result) {
            Log.e(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);
            Log.d(TAG, "End consumption flow.");
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchaseList) {
            // Calls updateUI once for each purchase whose SKU matches, ignoring case; a list with
            // no match leaves the state unchanged.
            for (Purchase purchase : purchaseList) {
                if (purchase.getSku().equalsIgnoreCase(REMOVE_AD_SKU_ID)) {
                    updateUI();
                }
            }
        }
    }

}
