/*
 * Dispatches a checkout request by type; only CHECKOUT is handled, and other types do nothing.
 */
package com.garrirex.checkout;

import android.content.Context;

import java.util.HashMap;

public class CheckoutLauncher {
    static final String TAG = CheckoutLauncher.class.getSimpleName();

    public static void startCheckout(Context context,
            final HashMap<String, String> paramsDict,
            BillingRequestType requestType,
            final PaymentCallback callback) {
        if (requestType == BillingRequestType.CHECKOUT) {
            // For the same context this returns the existing manager, so callback is used only
            // when a new manager gets built.
            BillingManager billing = BillingManager.getInstance(context, callback);
            billing.purchase(paramsDict);
        }
    }
}
