// Stand-in for the in-app billing helper (stubs/): answers unpaid unless a test calls setPaidForTest(true). Not the real library.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper
{
    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }
    public interface OnConsumeMultiFinishedListener { void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results); }

    // Response codes carried by IabResult
    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;
    static final int RESPONSE_ITEM_UNAVAILABLE = 4;
    static final int RESPONSE_ERROR = 6;
    static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
    static final int RESPONSE_ITEM_NOT_OWNED = 8;

    // The store's purchase screen started by launchPurchaseFlow, with the SKU as extra
    static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    static final String EXTRA_SKU = "sku";

    // The store, shared by all helpers: catalogue by SKU, owned (unconsumed) purchases by SKU
    private static final Object s_Lock = new Object();
    private static final Map<String, SkuDetails> s_Catalogue = new LinkedHashMap<String, SkuDetails>();
    private static final Map<String, Purchase> s_Owned = new LinkedHashMap<String, Purchase>();
    private static volatile boolean s_bPaidForTest = false;

    private final String m_strPackageName;
    private final Handler m_MainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean m_bDisposed = false;

    // The purchase flow waiting for its activity result
    private OnIabPurchaseFinishedListener m_PurchaseListener = null;
    private int m_iPurchaseRequestCode = 0;
    private String m_strPurchaseSku = null;
    private String m_strPurchasePayload = null;

    public IabHelper(Context a_Context, String a_strBase64PublicKey)
    {
        // The key is not used: nothing is really signed or verified here.
        m_strPackageName = a_Context.getPackageName();
    }

    /** Puts a product in the store's catalogue (tests and runs). */
    public static void addProduct(String a_strSku, String a_strTitle, String a_strFormattedPrice, String a_strCurrencyCode)
    {
        synchronized (s_Lock) {
            s_Catalogue.put(a_strSku, new SkuDetails(a_strSku, a_strTitle, a_strFormattedPrice, a_strCurrencyCode));
        }
    }

    /** Makes the store pay for purchases answered RESULT_OK. Tests only; false by default. */
    public static void setPaidForTest(boolean a_bPaid)
    {
        s_bPaidForTest = a_bPaid;
    }

    /**
     * Always reports success on the main looper without binding to any billing service, and the
     * other calls do not require setup to have finished, whereas the real helper throws
     * IllegalStateException from calls made before setup.
     */
    public void startSetup(final OnIabSetupFinishedListener a_Listener)
    {
        checkNotDisposed();
        post(() -> a_Listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful.")));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener a_Listener)
    {
        queryInventoryAsync(false, null, a_Listener);
    }

    public void queryInventoryAsync(boolean a_bQuerySkuDetails, List<String> a_Skus, final QueryInventoryFinishedListener a_Listener)
    {
        checkNotDisposed();
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        List<Purchase> owned;
        synchronized (s_Lock) {
            if (a_bQuerySkuDetails && a_Skus != null) {
                for (String sku : a_Skus) {
                    SkuDetails found = s_Catalogue.get(sku);
                    if (found != null) {
                        details.add(found);
                    }
                }
            }
            owned = new ArrayList<Purchase>(s_Owned.values());
        }
        final Inventory inventory = new Inventory(details, owned);
        post(() -> a_Listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful."), inventory));
    }

    /**
     * There is no guard against another async operation in progress, which the real helper refuses
     * with IllegalStateException; here a second flow simply replaces the pending listener, SKU and
     * payload.
     */
    public void launchPurchaseFlow(Activity a_Activity, String a_strSku, int a_iRequestCode,
                                   OnIabPurchaseFinishedListener a_Listener, String a_strPayload)
    {
        checkNotDisposed();
        m_PurchaseListener = a_Listener;
        m_iPurchaseRequestCode = a_iRequestCode;
        m_strPurchaseSku = a_strSku;
        m_strPurchasePayload = a_strPayload;
        try {
            a_Activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, a_strSku), a_iRequestCode);
        } catch (ActivityNotFoundException e) {
            finishPurchase(new IabResult(RESPONSE_ERROR, "No store purchase screen."), null);
        }
    }

    /** Answers the purchase flow started with this request code; returns false for any other result. */
    public boolean handleActivityResult(int a_iRequestCode, int a_iResultCode, Intent a_Data)
    {
        checkNotDisposed();
        if (m_PurchaseListener == null || a_iRequestCode != m_iPurchaseRequestCode) {
            return false;
        }
        String sku = m_strPurchaseSku;
        // The data Intent is ignored, while the real helper reads the purchase data and signature
        // from it and verifies them with the public key; here payment depends only on
        // setPaidForTest.
        if (a_iResultCode != Activity.RESULT_OK) {
            finishPurchase(new IabResult(RESPONSE_USER_CANCELED, "Purchase canceled."), null);
        } else if (!s_bPaidForTest) {
            finishPurchase(new IabResult(RESPONSE_ERROR, "Purchase not paid."), null);
        } else {
            IabResult result;
            Purchase purchase = null;
            synchronized (s_Lock) {
                if (!s_Catalogue.containsKey(sku)) {
                    result = new IabResult(RESPONSE_ITEM_UNAVAILABLE, "Item unavailable: " + sku);
                } else if (s_Owned.containsKey(sku)) {
                    result = new IabResult(RESPONSE_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
                } else {
                    purchase = newPurchase(sku, m_strPurchasePayload);
                    s_Owned.put(sku, purchase);
                    result = new IabResult(RESPONSE_OK, "Success");
                }
            }
            finishPurchase(result, purchase);
        }
        return true;
    }

    /**
     * The consumption runs at once on the caller's thread and only the callback is posted, whereas
     * the real helper consumes on a background thread.
     */
    public void consumeAsync(List<Purchase> a_Purchases, final OnConsumeMultiFinishedListener a_Listener)
    {
        checkNotDisposed();
        final List<Purchase> purchases = new ArrayList<Purchase>(a_Purchases);
        final List<IabResult> results = new ArrayList<IabResult>();
        synchronized (s_Lock) {
            for (Purchase purchase : purchases) {
                Purchase owned = s_Owned.get(purchase.getSku());
                if (owned != null && owned.getToken().equals(purchase.getToken())) {
                    s_Owned.remove(purchase.getSku());
                    results.add(new IabResult(RESPONSE_OK, "Successful consume of sku " + purchase.getSku()));
                } else {
                    results.add(new IabResult(RESPONSE_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
                }
            }
        }
        post(() -> a_Listener.onConsumeMultiFinished(purchases, results));
    }

    /** Stops the helper: callbacks not yet delivered are dropped, later calls throw IllegalStateException. */
    public void dispose()
    {
        m_bDisposed = true;
        m_PurchaseListener = null;
    }

    private void checkNotDisposed()
    {
        if (m_bDisposed) {
            throw new IllegalStateException("IabHelper was disposed of.");
        }
    }

    private void post(final Runnable a_Call)
    {
        m_MainHandler.post(() -> {
            if (!m_bDisposed) {
                a_Call.run();
            }
        });
    }

    private void finishPurchase(final IabResult a_Result, final Purchase a_Purchase)
    {
        final OnIabPurchaseFinishedListener listener = m_PurchaseListener;
        m_PurchaseListener = null;
        post(() -> listener.onIabPurchaseFinished(a_Result, a_Purchase));
    }

    // A purchase with a fresh token; its "signature" is a SHA-256 digest of its JSON (no key).
    private Purchase newPurchase(String a_strSku, String a_strPayload)
    {
        String token = UUID.randomUUID().toString();
        try {
            String strJson = new JSONObject().put("packageName", m_strPackageName).put("productId", a_strSku)
                    .put("purchaseTime", System.currentTimeMillis()).put("developerPayload", a_strPayload)
                    .put("purchaseToken", token).toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(strJson.getBytes(StandardCharsets.UTF_8));
            return new Purchase(a_strSku, token, a_strPayload, strJson, Base64.getEncoder().encodeToString(digest));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
