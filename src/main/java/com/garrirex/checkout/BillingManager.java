/*
 * Keeps one billing manager per context and reports purchase outcomes to a PaymentCallback as
 * string maps. The constructor starts helper setup asynchronously; when setup succeeds, the
 * inventory listener looks for a product the user already owns. purchase() launches a buy flow
 * whose result reaches purchaseListener. All three read the shared helper field, and dispose()
 * nulls it so callbacks that arrive later return early. Success maps carry productId, order,
 * trackAction and trackMsg; failure maps carry only trackAction and trackMsg.
 */
package com.garrirex.checkout;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garrirex.inappbilling.library.IabHelper;
import com.garrirex.inappbilling.library.IabResult;
import com.garrirex.inappbilling.library.Inventory;
import com.garrirex.inappbilling.library.Purchase;

import java.util.HashMap;

final public class BillingManager {
    private PaymentCallback callback;
    private Context context;

    private static BillingManager instance;

    /**
     * A new manager is built only when none exists or ctx is a different object; passing the same
     * ctx returns the old manager, which keeps its first callback. With a null ctx or callback the
     * current instance, possibly null, is returned unchanged.
     */
    public static BillingManager getInstance(Context ctx, PaymentCallback callback){
        if (ctx != null && callback != null) {
            if (instance == null || (instance != null && instance.context != ctx)) {
                instance = new BillingManager(ctx, callback);
            }
        }
        return instance;
    }

    private BillingManager(Context ctx, PaymentCallback callback) {
        this.context = ctx;
        this.callback = callback;

        helper = new IabHelper(this.context,
                "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        helper.a();

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // When a() is false, setup ends here with no inventory query and no callback.
                if (!result.a()) {
                    // Oh noes, there was a problem.
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (helper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                helper.queryInventoryAsync(inventoryListener);
            }
        });
    }

    /** Verifies the developer payload of a purchase. */
    static boolean isGarrirexPurchase(Purchase purchase) {
        // True only for a non-null purchase whose c() string is non-empty and contains "garrirex",
        // matched case-sensitively.
        if (purchase != null) {
            String orderId = purchase.c();
            if (!TextUtils.isEmpty(orderId) && orderId.contains("garrirex")) {
                return true;
            }
        }
        return false;
    }

    // Handles responding to info about the items, like prices and descriptions.
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public final void onQueryInventoryFinished(IabResult paramAnonymousIabResult, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (helper == null) return;

            // Is it a failure?
            if (paramAnonymousIabResult.b()) {
                HashMap params = new HashMap<String, String>();
                String strMsg = "Google QueryInventory-->" + paramAnonymousIabResult;
                params.put("trackAction", "QueryFailed");
                params.put("trackMsg", strMsg);
                callback.onPaymentFailure(BillingCodes.FAILURE, params);
                return;
            }

            String OWNED_PRODUCT_PREFIX_SUBS = "bokayjapanese";
            int OWNED_PROD_START_INDEX_SUBS = 0;
            int OWNED_PROD_END_INDEX_SUBS = 0;
            // Start and end are both 0, so exactly one sku is checked: idx 0 pads to "00"+"0" and
            // gives bokayjapanese000. The pad length is 3 minus the digit count, so idx must stay
            // below 1000.
            for (int idx = OWNED_PROD_START_INDEX_SUBS; idx <= OWNED_PROD_END_INDEX_SUBS; idx++) {
                // zero-padded to three digits
                String devPayload = "000".substring(0, 3 - String.valueOf(idx).length()) + idx;
                String sku = OWNED_PRODUCT_PREFIX_SUBS + devPayload;
                Purchase orderInfo = inventory.getPurchase(sku);
                // An owned purchase that fails isGarrirexPurchase is skipped without any callback.
                boolean bOwned = orderInfo != null && isGarrirexPurchase(orderInfo);
                if (bOwned) {
                    HashMap params = new HashMap<String, String>();
                    String strMsg = "Google Purchase-->" + sku + " ,orderInfo=" + orderInfo.toString();
                    params.put("productId", sku);
                    params.put("order", orderInfo.a());
                    // GG-Success2 sets this inventory match apart from the GG-Success reported for
                    // a new purchase.
                    params.put("trackAction", "GG-Success2");
                    params.put("trackMsg", strMsg);
                    callback.onPaymentSuccess(BillingCodes.SUCCESS, params);
                }
            }
        }
    };


    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public final void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // if we were disposed of in the meantime, quit.
            if (helper == null) return;

            // Checks run in order: a failed result reports FAILURE; a purchase that fails
            // isGarrirexPurchase, null included, returns with no callback before b() is read; an
            // empty b() string also ends silently.
            if (result.b()) {
                final HashMap params = new HashMap<String, String>();
                String strMsg = "Google Purchase-->" + result;

                params.put("trackAction", "GG-Failed");
                params.put("trackMsg", strMsg);
                callback.onPaymentFailure(BillingCodes.FAILURE, params);

                return;
            }
            if (!isGarrirexPurchase(purchase)) {
                // Authenticity verification failed.
                return;
            }

            String sku = purchase.b();
            if (!TextUtils.isEmpty(sku)){
                // now process purchases

                final HashMap params = new HashMap<String, String>();
                String strMsg = "Google Purchase-->" + sku + " ,orderInfo=" + purchase.toString();

                params.put("productId", sku);
                params.put("order", purchase.a());
                params.put("trackAction", "GG-Success");
                params.put("trackMsg", strMsg);
                callback.onPaymentSuccess(BillingCodes.SUCCESS, params);
            }
        }
    };

    /**
     * Assigned in the constructor and nulled by dispose(); the listeners read it only when they
     * are called, hence their null checks.
     */
    IabHelper helper;

    /**
     * paramsDict must not be null, since it is read before the try; a missing key yields null. A
     * context that is not an Activity makes the cast throw, and that, like any exception from
     * launching, becomes a GG-Failed FAILURE instead of propagating.
     */
    public void purchase(final HashMap<String, String> paramsDict) {
        String payload = paramsDict.get("order");
        String productId = paramsDict.get("productId");

        try{
            helper.launchPurchaseFlow((Activity) context, productId,
                    purchaseListener, payload);
        } catch (Exception e){
            e.printStackTrace();
            HashMap params = new HashMap<String, String>();
            String strMsg = "Google Purchase onClick-->" + e;
            params.put("trackAction", "GG-Failed");
            params.put("trackMsg", strMsg);
            callback.onPaymentFailure(BillingCodes.FAILURE, params);
        }

    }

    /**
     * Nulling helper makes pending listeners return early and makes a repeat call skip b();
     * clearing instance makes the next getInstance build a new manager and restart setup.
     */
    public void dispose() {
        Log.d("CheckoutPay", "Destroying helper.");
        if (helper != null) {
            helper.b();
            helper = null;
        }
        instance = null;
    }

}
