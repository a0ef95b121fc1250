package com.obdevo.footballheroespro2018;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.gameanalytics.sdk.GameAnalytics;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to handle Android In-App Purchases
 */
public class RGInAppPurchase implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.OnConsumeMultiFinishedListener {

    /**
     * The state machine lets only one request run at a time: QuerySKUInventory and PurchaseProduct
     * are ignored unless the state is eState_Idle, so a second call made while one is in flight is
     * dropped without any native callback.
     */
    enum eState
    {
       eState_Idle(0),
       eState_QueryingInventory(1),
       eState_UpdateInventory(2),
       eState_Purchasing(3);

        eState (int a_iID)
        {
            m_iID = a_iID;
        }

        public int getID()
        {
            return m_iID;
        }

        private final int m_iID;

    }

    private IabHelper m_Helper = null;
    private Handler m_msgHandler = null;
    private Activity m_Activity = null;
    private boolean m_Init = false;
    private eState m_State = eState.eState_Idle;
    private String[] m_SKUIDs = null;
    private Inventory m_SKUs = null;
    /**
     * Only one success/failure callback pair is stored, so each new query or purchase overwrites
     * the pointers of the previous one; this is only sound because the state check keeps requests
     * from overlapping.
     */
    private long m_pSuccessCallback = 0;
    private long m_pFailureCallback = 0;

    /**
     * Notifies native code that a purchase has finished
     * @param a_Success: Whether the purchase was successful or not
     * @param a_pSuccessCallback: Native pointer to the success callback
     * @param a_pFailureCallback: Native pointer to the failure callback
     * @param a_ResultCode: Result code of the purchase
     * @param SKU_ID: The ID of the SKU Product
     * @param Token: Token of the purchase
     * @param DataSignature: Original JSON data of the purchase
     *
     */
    private native void OnPurchaseFinished(boolean a_Success, long a_pSuccessCallback, long a_pFailureCallback,
                                           String a_ResultCode, String SKU_ID, String Token, String DataSignature);

    /**
     * Notifies native code that a SKU Inventory request was finished
     * @param a_Success: Whether the request was successful or not
     * @param a_pSuccessCallback: Native pointer to the success callback
     * @param a_pFailureCallback: Native pointer to the failure callback
     * @param a_ResultCode: Result code of the request
     * @param a_SKUEntries: Returned array of SkuDetail objects which represent the IAP Products available
     *
     */
    private native void OnQuerySKUInventoryFinished(boolean a_Success, long a_pSuccessCallback, long a_pFailureCallback,
                                                    String a_ResultCode, SkuDetails[] a_SKUEntries);

    /**
     * Pieces of the Base64-encoded RSA public key used for purchase validation
     */
    private static final String s_strKey1 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjXpolGLs8NeN1pO4th11njMgf0eP";
    /**
     * The key pieces are appended in declaration order in Initialize; reordering these constants
     * or the appends yields a different key string and breaks purchase validation.
     */
    private static final String s_strKey1_1 = "YmTY4ZdW++pce0ORYuSTTPo52yV/4LVl3DIveecLo62JaAv8GdNM09/BHyeTC";
    private static final String s_strKey2 = "5RwqH6ZgP/rkXLlW1OarzO5baPRmb8YAgspFO3PM2Vkgcm0mMoINT40/AH5K/wl+j0D59Odk8vO";
    private static final String s_strKey2_2 = "WQS6roUqUZ7LoB+fDWnPFj5iBjr9Cv+xl/YjkVNmrI54L";
    private static final String s_strKey3 = "jA3KQlCfgklTovbDSLsy0Hd7St/nnjPmMj";
    private static final String s_strKey3_2 = "WezcjTSYM54iLGoY430KdeFX6+tBr5ooC98m6DZZcIZ2mnBcOYhPbwLimT1agLSNx0Lq";
    private static final String s_strKey4 = "QZA6P2HlFW59yrwCwez96";
    private static final String s_strKey4_2 = "6OmkzhtBdQIDAQAB";
    /**
     * Debug tag for this activity
     */
    private static final String TAG = "RGInAppPurchase";

    /**
     * Dev payload used for the InApp Purchases
     */
    private static final String DEV_PAYLOAD = "hgfq9408EDFj4g/awrGDSaoi+ejgiGlrhjg";

    static
    {
        System.loadLibrary("FootballHeroesPro2018");
    }

    /**
     * Request code to be used for the purchase activity, passed to the IAB helper
     * to handle callbacks correctly
     */
    private static final int RC_PURCHASE = PROActivity.eActivity.eActivity_InAppPurchase.GetID();
    /**
     * Keys used for the message bundle data
     */
    private static final String KEY_SKU_LIST = "SkuList";
    /**
     * The same key must be used to write the SKU in PurchaseProduct and to read it in the handler,
     * or the handler gets null and throws.
     */
    private static final String KEY_SKU_ID = "SkuID";

    /**
     * An enumerator containing all the possible message types that can be handled
     * by the message handler
     */
    public  enum eHandlerMsg
    {
        /**
         * Each ID must equal the constant's ordinal, because the handler looks the enum up by
         * indexing values() with msg.arg1.
         */
        eHandlerMsg_QuerySKU(0),
        eHandlerMsg_PurchaseItem(1),
        eHandlerMsg_ConsumeItem(2),
        eHandlerMsg_UpdateInventory(3);

        private final int iID;

        eHandlerMsg(int a_iID)
        {
            iID = a_iID;
        }

        public int GetID()
        {
            return iID;
        }
    };
    /**
     * Cached values of eHandlerMsg, indexed by the message id
     */
    public eHandlerMsg[] m_HandlerEnums = eHandlerMsg.values();

    /**
     * Creates the IAB helper with the assembled public key, starts its setup and creates the message handler
     * @param a_Activity: Activity used by the IAB helper
     */
    public void Initialize(Activity a_Activity)
    {
        // The activity is kept for launchPurchaseFlow, which runs later on the handler.
        m_Activity = a_Activity;

        // Build Key
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(s_strKey1);
        strBuilder.append(s_strKey1_1);
        strBuilder.append(s_strKey2);
        strBuilder.append(s_strKey2_2);
        strBuilder.append(s_strKey3);
        strBuilder.append(s_strKey3_2);
        strBuilder.append(s_strKey4);
        strBuilder.append(s_strKey4_2);

        String strBase64PublicKey = strBuilder.toString();

        // Create Helper
        m_Helper = new IabHelper(m_Activity, strBase64PublicKey);
        // Start setup
        m_Helper.startSetup(this);

        // Create Handler
        CreateHandler();
    }

    /**
     * Disposes of the IabHelper and sets it to null
     */
    public void Finalize()
    {
        if(m_Helper != null) {
            m_Helper.dispose();
        }
        // Set to null unconditionally so later calls cannot reach a disposed helper; any request
        // issued after this throws a NullPointerException in the handler or in
        // handleActivityResult.
        m_Helper = null;
    }

    /**
     * Callback implemented from OnIabSetupFinishedListener, called when the IabHelper
     * finishes initialization
     * @param result: Result of the IAB initialization
     */
    public void onIabSetupFinished(IabResult result) {

        if(!result.isSuccess())
        {
            Log.e(TAG,"Can't set up InAppPurchase:" + result);
            m_Init = false;
        }
        else
        {
            Log.d(TAG,"InAppPurchase is ready");
            m_Init = true;
        }

    }

    /**
     * Forwards activity results to the IAB helper, requires the request code
     * to be equal to the value passed when launching the purchase flow
     * @param requestCode: Code defining the request being handled
     * @param resultCode: Code defining the result of the activity
     * @param data: Additional data belonging to the returned result
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results for other request codes belong to other activities and must not reach the IAB
        // helper.
        if(requestCode == RC_PURCHASE)
        {
            m_Helper.handleActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * Sends a message to the handler requesting more information about the passed SKU IDs,
     * accepts an array of IDs and success and failure native callbacks
     * @param a_strSKUIDs: Array of SKU IDs that the inventory will try to find
     * @param a_pSuccessCallback: Pointer to the native success function
     * @param a_pFailureCallback: Pointer to the native failure function
     */
    public void QuerySKUInventory(String[] a_strSKUIDs, long a_pSuccessCallback, long a_pFailureCallback)
    {
        // A query made while not idle is dropped with no callback to native code.
        if (m_State == eState.eState_Idle)
        {
            m_State = eState.eState_QueryingInventory;
            m_pSuccessCallback = a_pSuccessCallback;
            m_pFailureCallback = a_pFailureCallback;
            // The IDs are kept so onQueryInventoryFinished can pick out, in the same order, the
            // details that were actually returned.
            m_SKUIDs = a_strSKUIDs;
            ArrayList<String> skuList = new ArrayList<String> ();
            for (String skuID : m_SKUIDs) {
                skuList.add(skuID);
            }
            Bundle data = new Bundle();
            data.putStringArrayList(KEY_SKU_LIST, skuList);
            Message msg = new Message();
            msg.arg1 = eHandlerMsg.eHandlerMsg_QuerySKU.GetID();
            msg.obj = this;
            msg.setData(data);
            // If the helper is not initialized when this is handled, the message is dropped but
            // the state stays eState_QueryingInventory, so later queries and purchases are
            // ignored.
            m_msgHandler.sendMessage(msg);
        }
    }

    /**
     * Send a message to the handler notifying it that it needs to update the SKU inventory
     */
    private void UpdateInventory()
    {
        // Sets a state other than eState_QueryingInventory so that onQueryInventoryFinished saves
        // the inventory and consumes owned items without notifying native code.
        m_State = eState.eState_UpdateInventory;
        Message msg = new Message();
        msg.arg1 = eHandlerMsg.eHandlerMsg_UpdateInventory.GetID();
        msg.obj = this;
        m_msgHandler.sendMessage(msg);
    }

    /**
     * Callback implemented from QueryInventoryFinishedListener, called when the purchase history and
     * item details have been received
     * @param result: Result of the inventory request
     * @param inventory: The new inventory retrieved
     */
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

        Log.d(TAG, "Requesting Inventory Finished!");
        if(result.isFailure()) {
            Log.e(TAG, result.toString());
            // Native code is notified only for a query it asked for; a failed internal inventory
            // update just returns to idle.
            if(m_State == eState.eState_QueryingInventory) {
                OnQuerySKUInventoryFinished(false, m_pSuccessCallback, m_pFailureCallback, result.toString(), null);
            }
            m_State = eState.eState_Idle;
        }
        else {
            // Save inventory
            m_SKUs = inventory;

            if(m_State == eState.eState_QueryingInventory) {
                // Send inventory to native code
                ArrayList<SkuDetails> availableSKUs = new ArrayList<SkuDetails>();
                for (String skuID : m_SKUIDs) {
                    SkuDetails sku = m_SKUs.getSkuDetails(skuID);
                    // IDs the store did not return are skipped, so the array sent to native code
                    // can be shorter than the requested list, or empty.
                    if (sku != null) {
                        availableSKUs.add(sku);
                        Log.d(TAG, "FOUND PRODUCT (ID: " + sku.getSku() + " | Title: " + sku.getTitle() + " | Price " + sku.getPrice());
                    }
                }

                SkuDetails[] SKUs = new SkuDetails[availableSKUs.size()];
                SKUs = availableSKUs.toArray(SKUs);

                OnQuerySKUInventoryFinished(true, m_pSuccessCallback, m_pFailureCallback, result.toString(), SKUs);
            }
            // Consume all owned products
            ConsumeAllOwned();

            // The state is set to idle while the consume is still queued; a consume failure seen
            // in idle state is only logged.
            m_State = eState.eState_Idle;
        }
    }

    /**
     * Sends a message to the handler to purchase the item specified by the SkuDetails object
     * passed as a parameter
     * @param a_Product: The Product to be purchased
     * @param a_pSuccessCallback: Pointer to the native success function
     * @param a_pFailureCallback: Pointer to the native failure function
     */
    public void PurchaseProduct(SkuDetails a_Product,long a_pSuccessCallback, long a_pFailureCallback)
    {
        // A purchase made while not idle is dropped with no callback to native code.
        if (m_State == eState.eState_Idle) {
            m_State = eState.eState_Purchasing;
            m_pSuccessCallback = a_pSuccessCallback;
            m_pFailureCallback = a_pFailureCallback;
            Bundle data = new Bundle();
            data.putCharSequence(KEY_SKU_ID, a_Product.getSku());
            Message msg = new Message();
            msg.arg1 = eHandlerMsg.eHandlerMsg_PurchaseItem.GetID();
            msg.setData(data);
            msg.obj = this;
            m_msgHandler.sendMessage(msg);
        }
    }

    /**
     * Callback implemented from OnIabPurchaseFinishedListener, called after a purchase finishes,
     * @param result: Result of the IAB purchase
     * @param purchase: The new purchase made
     */
    public void onIabPurchaseFinished(IabResult result,
                                      Purchase purchase) {
        Log.d(TAG, "Purchase done!");

        if (result.isFailure() || purchase == null) {
            Log.d(TAG,"Purchase failed!");
            OnPurchaseFinished(false, m_pSuccessCallback, m_pFailureCallback, result.toString(), null, null,null);
            m_State = eState.eState_Idle;
            return;
        }
        else if (!purchase.getDeveloperPayload().equals(DEV_PAYLOAD)) {
            OnPurchaseFinished(false, m_pSuccessCallback, m_pFailureCallback, "Payload mismatch!", null,null, null);
            m_State = eState.eState_Idle;
        }
        else
        {
            Log.d(TAG, "Purchase complete!");
            Log.d(TAG, "Purchase Data: " + purchase);

            ArrayList<Purchase> purchases = new ArrayList<Purchase>();
            purchases.add(purchase);

            try {

                String skuID = purchase.getSku();

                // This uses the inventory from the last successful query, so the SKU must have
                // been queried before a purchase.
                SkuDetails skuDetails = m_SKUs.getSkuDetails(skuID);

                float fPrice = NumberFormat.getCurrencyInstance().parse(skuDetails.getPrice()).floatValue();

                int priceInCents = Math.round(fPrice * 100);

                GameAnalytics.addBusinessEventWithCurrency( skuDetails.getCurrencyCode(), priceInCents, "IAP", purchase.getSku(), "Shop", purchase.getOriginalJson(), "google_play", purchase.getSignature());

            } catch (ParseException e) {
                e.printStackTrace();
            }

            ConsumeData data = new ConsumeData();
            data.m_Listener = this;
            data.m_PurchasesToConsume = purchases;

            Message msg = new Message();
            msg.arg1 = eHandlerMsg.eHandlerMsg_ConsumeItem.GetID();
            // The state stays eState_Purchasing, so onConsumeMultiFinished sends the final native
            // callback for this purchase.
            msg.obj = data;
            m_msgHandler.sendMessage(msg);
        }
    }

    /**
     * Sends a message to the handler requesting to consume all items owned by the user
     */
    private void ConsumeAllOwned()
    {
        // The cast assumes getAllPurchases returns an ArrayList, since ConsumeData holds an
        // ArrayList.
        ArrayList<Purchase> ownedPurchases = (ArrayList<Purchase>)m_SKUs.getAllPurchases();

        if(ownedPurchases.size() != 0)
        {
            Log.d(TAG,"Consuming all owned purchases!");
            ConsumeData consumeData = new ConsumeData();
            consumeData.m_Listener = this;
            consumeData.m_PurchasesToConsume = ownedPurchases;

            Message msg = new Message();
            msg.arg1 = eHandlerMsg.eHandlerMsg_ConsumeItem.GetID();
            msg.obj = consumeData;
            m_msgHandler.sendMessage(msg);
        }
    }

    /**
     * Callback implemented from OnConsumeMultiFinishedListener, called after the items are consumed.
     * @param purchase: List of purchases that were consumed
     * @param result: A list of results returned for every purchase consumed
     */
    public void onConsumeMultiFinished(List<Purchase> purchase,
                                       List<IabResult> result) {
        Log.d(TAG,"Consume done!");

        int i=0;
        while(i<result.size())
        {
            IabResult consumeResult = result.get(i);
            if(consumeResult.isSuccess()) {
                Log.d(TAG, consumeResult.toString());
            }
            else
            {
                // A failure during purchasing is reported with the failing item, and the remaining
                // results are not examined.
                if(m_State == eState.eState_Purchasing) {
                    OnPurchaseFinished(false, m_pSuccessCallback, m_pFailureCallback, consumeResult.toString(),
                            purchase.get(i).getSku(), purchase.get(i).getToken(), purchase.get(i).getOriginalJson());
                }
                m_State = eState.eState_Idle;
                return;
            }
            i++;
        }

        // The success report uses element 0, which holds the purchase being bought because the
        // purchase path queues exactly one item.
        if(m_State == eState.eState_Purchasing) {
            OnPurchaseFinished(true, m_pSuccessCallback, m_pFailureCallback, result.get(0).toString(),
                    purchase.get(0).getSku(), purchase.get(0).getToken(), purchase.get(0).getOriginalJson());
        }

        m_State = eState.eState_Idle;
    }

    /**
     * Returns whether the IAB is ready and can be called in java or not
     *
     * @return if the In-App Purchasing module is ready to accept commands
     */
    public boolean IsReady()
    {
        return m_Init;
    }
    /**
     * Creates the message handler that dispatches the queued requests to the IAB helper
     */
    private void CreateHandler()
    {
        m_msgHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {

                // get the enumerator type
                eHandlerMsg HandlerMsg = m_HandlerEnums[msg.arg1];


                // Messages that arrive before setup succeeds are discarded, not retried, and the
                // state they set is not reset.
                if (!m_Init) {
                    Log.d(TAG, "InAppPurchase not initialized, returning");
                } else {
                    switch (HandlerMsg) {
                        case eHandlerMsg_QuerySKU:
                            // Handle SKU Query
                            Log.d(TAG, "Requesting Inventory");
                            List<String> skuList = msg.peekData().getStringArrayList(KEY_SKU_LIST);

                            RGInAppPurchase context = (RGInAppPurchase) (msg.obj);

                            try {
                                m_Helper.queryInventoryAsync(true, skuList, context);
                            } catch (IllegalStateException ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case eHandlerMsg_PurchaseItem:
                            // Handle Product Purchase
                            String strItemID = msg.peekData().getCharSequence(KEY_SKU_ID).toString();
                            Log.d(TAG, "Purchasing " + strItemID);

                            RGInAppPurchase context1 = (RGInAppPurchase) (msg.obj);

                            // RC_PURCHASE is the same code handleActivityResult checks, so the
                            // result of the purchase flow is routed back to the helper.
                            m_Helper.launchPurchaseFlow(m_Activity, strItemID, RC_PURCHASE, context1, DEV_PAYLOAD);
                            break;

                        case eHandlerMsg_ConsumeItem:
                            // Handle Product Consume
                            Log.d(TAG, "Consuming purchases");

                            ConsumeData data = (ConsumeData) msg.obj;

                            m_Helper.consumeAsync(data.m_PurchasesToConsume, data.m_Listener);
                            break;

                        case eHandlerMsg_UpdateInventory:
                            // Handle Inventory update
                            Log.d(TAG, "Updating Inventory");

                            RGInAppPurchase context2 = (RGInAppPurchase) (msg.obj);

                            try {
                                m_Helper.queryInventoryAsync(context2);
                            } catch (IllegalStateException ex) {
                                ex.printStackTrace();
                            }
                            break;
                    }
                }
            }
        };

    }

    /**
     * Class implementing a Consume data message object to be used when calling the Consume Callback.
     */
    private final class ConsumeData
    {
        public IabHelper.OnConsumeMultiFinishedListener m_Listener = null;
        public ArrayList<Purchase> m_PurchasesToConsume = null;
    }
}
