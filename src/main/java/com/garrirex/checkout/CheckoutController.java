/*
 * Holds one controller per Activity, which owns a BillingManager for that activity, routes
 * checkout requests through CheckoutLauncher and forwards purchase-flow activity results to the
 * manager's helper. release() disposes the manager and drops the controller, so the next
 * getInstance starts fresh.
 */
package com.garrirex.checkout;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.garrirex.library.util.AppLogger;

import java.util.HashMap;

public class CheckoutController {

    private static CheckoutController instance;

    static final String TAG = CheckoutController.class.getSimpleName();
    private Activity activity;
    private PaymentCallback callback;
    private BillingManager billing;

    private CheckoutController(Activity act, PaymentCallback callback) {
        {
            this.activity = act;
            this.callback = callback;
        }

        billing = BillingManager.getInstance(activity, callback);

    }

    /**
     * A different non-null act replaces the controller. A null act returns the existing
     * controller, or builds one with a null activity and, unless a manager already exists, a null
     * billing.
     */
    public static CheckoutController getInstance(Activity act, PaymentCallback callback) {
        if (instance == null) {
            instance = new CheckoutController(act, callback);
        }
        if(act != null && act != instance.activity){
            instance = new CheckoutController(act, callback);
        }
        return instance;
    }

    public void checkout(final HashMap<String, String> paramsDict, BillingRequestType requestType) {
        CheckoutLauncher.startCheckout(
                activity, paramsDict, requestType, callback);
    }

    public void release(){
        billing.dispose();
        instance = null;
    }

    /**
     * Results are forwarded only for request code 10001 while the helper still exists;
     * short-circuiting keeps a disposed helper from being called.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data){
        AppLogger.log("CheckoutPay", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // 10001 is the request code of the purchase flow
        if (requestCode == 10001 && billing.helper != null
                && billing.helper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d("CheckoutPay", "onActivityResult handled by IABUtil.");
        }
    }

}
