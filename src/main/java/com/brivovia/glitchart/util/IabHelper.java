/*
 * Runs in-app billing of managed items against the Play billing service. startSetup binds the
 * service and sets mSetupDone only when isBillingSupported answers OK. queryInventoryAsync,
 * launchPurchaseFlow and consumeAsync check that flag first, and answer at once with notSetUp's
 * code 3 when it is false. Inventory queries and consumes run on a new thread and post their
 * result to the main looper through mMainHandler. The purchase flow runs a store activity and only
 * ends when the caller passes its onActivityResult to handleActivityResult. mAsyncOperation allows
 * one of these operations at a time: flagStartAsync takes it and flagEndAsync frees it just before
 * the listener hears the result.
 */
package com.brivovia.glitchart.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing of managed items over Google Play's billing service, version 3. Each call answers
 * through its listener on the main thread; a helper that is not set up answers with a failure.
 * Every purchase's signature is verified with the app's public key: one that fails is not owned.
 */
public class IabHelper {
    /**
     * Log tag, used only for signature verification warnings.
     */
    private static final String TAG = "IabHelper";
    /**
     * Passed as the API version in every call to the service.
     */
    private static final int API_VERSION = 3;
    /**
     * Every query, purchase and details call uses this type, so subscriptions are never read or
     * bought here.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Codes 0 and above come from the service. IabResult.isSuccess compares with 0, so every other
     * code counts as a failure, including the helper's own negative codes below.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own codes are negative, so they cannot be taken for a code the service
     * returned.
     */
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * getApplicationContext is taken in the constructor, so bindService and getPackageName use the
     * application's context whichever Context the caller passes.
     */
    private final Context mContext;
    /**
     * Decoded again on each verifyPurchase call. A key that fails to decode makes every purchase
     * fail verification.
     */
    private final String mSignatureBase64;
    /**
     * Worker threads post their listener calls through this handler, so listeners always run on
     * the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when the service connects and cleared on disconnect. Each public call reads it only
     * after checking mSetupDone.
     */
    private IInAppBillingService mService;
    /**
     * True only between a connect whose isBillingSupported returned OK and the next disconnect.
     */
    private boolean mSetupDone = false;
    /**
     * Name of the pending operation, or null when none is pending. It is read and written only
     * inside the two synchronized flag methods.
     */
    private String mAsyncOperation;
    /**
     * Together with mPurchaseListener, this identifies the one pending purchase flow.
     * handleActivityResult acts only when the request code matches and the listener is non-null.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown by flagStartAsync before any work starts, so the caller must catch it and retry
     * later.
     */
    public static class IabAsyncInProgressException extends Exception {
        IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /** Binds the billing service and asks whether it supports in-app items. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Android delivers these callbacks on the main thread, so the setup listener runs there as
        // well.
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // When asInterface yields null, the service is never called and the listener gets
                // the not-set-up result.
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(notSetUp());
                    return;
                }
                try {
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    // Any answer other than OK leaves setup undone. For example, response 3 gives
                    // the message "In-app billing is not supported. (response: 3)".
                    mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                    listener.onIabSetupFinished(new IabResult(response,
                            mSetupDone ? "Setup successful." : "In-app billing is not supported."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Setup failed: " + e));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, every later call answers with notSetUp until startSetup
                // connects again.
                mService = null;
                mSetupDone = false;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage makes the intent explicit, which bindService requires, and aims it at the
        // store's own service.
        intent.setPackage("com.android.vending");
        // When bindService returns false, for example when no store service exists, the connection
        // is never called back. The listener is therefore told here, synchronously.
        if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(notSetUp());
        }
    }

    /** Reads the owned items and, when asked, the details of those and of moreItemSkus. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Answers synchronously with a null inventory and does not take the async flag, so nothing
        // needs to be freed.
        if (!mSetupDone) {
            listener.onQueryInventoryFinished(notSetUp(), null);
            return;
        }
        // Throws before the thread starts if another operation is pending, and the listener is
        // then never called.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled only on the worker thread and handed to the main thread by the post once
                // filling is done.
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inv);
                    // Item details are asked for only after the purchases were read without error.
                    if (result.isSuccess() && querySkuDetails) {
                        result = querySkuDetails(inv, moreItemSkus);
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing the inventory: " + e);
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is freed before the listener runs, so the listener may start
                        // another operation, such as a consume, from inside its callback.
                        flagEndAsync();
                        listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }).start();
    }

    private IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
        String continuationToken = null;
        // The service answers in pages. For example, a first page with a continuation token and a
        // second page without one put both pages' purchases in inv, and the loop then ends.
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP,
                    continuationToken);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error querying the owned items.");
            }
            List<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are matched by index. A purchase whose signature fails
            // is skipped, so inv holds only verified purchases. A later entry with the same SKU
            // replaces an earlier one.
            for (int i = 0; i < dataList.size(); i++) {
                if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                    Purchase purchase = new Purchase(dataList.get(i));
                    inv.mPurchaseMap.put(purchase.getSku(), purchase);
                }
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    private IabResult querySkuDetails(Inventory inv, List<String> moreItemSkus)
            throws RemoteException, JSONException {
        // Owned SKUs come first, then moreItemSkus without repeats. For example, owned [a] with
        // more [a, b] asks for [a, b].
        ArrayList<String> skus = new ArrayList<String>(inv.mPurchaseMap.keySet());
        if (moreItemSkus != null) {
            for (String sku : moreItemSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        // A single getSkuDetails call covers every SKU in the list.
        Bundle answer = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = answer.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Error querying the item details.");
        }
        for (String json : answer.getStringArrayList("DETAILS_LIST")) {
            SkuDetails details = new SkuDetails(json);
            // Keyed by the productId the store returned, which is the key that
            // Inventory.hasDetails looks up.
            inv.mSkuMap.put(details.mSku, details);
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /** Starts the store's purchase screen; its result comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // As in the inventory query, this answers at once without taking the flag.
        if (!mSetupDone) {
            listener.onIabPurchaseFinished(notSetUp(), null);
            return;
        }
        // The flag stays taken until handleActivityResult or one of the error paths below frees
        // it.
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            // The service's own code is passed to the listener as it is.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the activity starts, so a result that comes back can be matched to
            // this flow.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The result arrives in act.onActivityResult. Until the caller forwards it to
            // handleActivityResult, the flag stays taken and every other operation throws.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // The flag is freed and the stored listener cleared, so a later activity result with
            // this request code is not taken for this flow.
            flagEndAsync();
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to start the purchase: " + e), null);
        }
    }

    /** Returns whether this result was the purchase flow's; if so, its listener has been told. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for any other result, so the activity handles that result itself. The
        // listener check also stops one flow's result from being handled twice.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        // The listener is cleared and the flag freed before any callback, so the callback can
        // start a new purchase.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();
        // A canceled result gives -1005. RESULT_OK without data gives -1002. Otherwise the
        // RESPONSE_CODE extra is used, and it counts as 0 when absent, which sends the result on
        // to the signature check.
        int response = resultCode != Activity.RESULT_OK ? IABHELPER_USER_CANCELLED
                : data == null ? IABHELPER_BAD_RESPONSE
                : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        // Missing purchase data and a failed signature both give -1003 with no Purchase.
        if (purchaseData == null || !verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Purchase signature verification failed."), null);
            return true;
        }
        try {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."),
                    new Purchase(purchaseData));
        } catch (JSONException e) {
            // Purchase throws when the data is not JSON or lacks productId, and that is reported
            // as -1002.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        // Answers synchronously with the same Purchase and takes no flag.
        if (!mSetupDone) {
            listener.onConsumeFinished(purchase, notSetUp());
            return;
        }
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // Uses the token read from the purchase data. The service's response code goes
                    // into the result unchanged.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
                    result = new IabResult(response, "Consuming " + purchase.getSku() + ".");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error consuming: " + e);
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // As in the inventory query, the flag is freed before the listener runs.
                        flagEndAsync();
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Synchronized, so the check and the set happen together even when operations start from
     * different threads.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + ": " + mAsyncOperation
                    + " is in progress.");
        }
        mAsyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = null;
    }

    /**
     * Uses the same code the service uses for billing unavailable, so callers treat it as an
     * ordinary failure.
     */
    private static IabResult notSetUp() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "In-app billing is not set up.");
    }

    /** SHA1withRSA over the purchase data, with the app's public key. */
    private boolean verifyPurchase(String purchaseData, String signature) {
        try {
            // Bad Base64 in the key or the signature throws IllegalArgumentException, and a bad
            // key spec throws a GeneralSecurityException. Both end in false.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            verifier.update(purchaseData.getBytes());
            // A null signature gives false without running the verifier.
            return signature != null && verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w(TAG, "Purchase signature verification failed: " + e);
            return false;
        }
    }
}
