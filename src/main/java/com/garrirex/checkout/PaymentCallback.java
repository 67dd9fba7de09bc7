/*
 * Receives billing outcomes as a BillingCodes result code plus a map of string details.
 */
package com.garrirex.checkout;

import java.util.HashMap;

/**
 * 支付回调
 *
 */
public interface PaymentCallback {
    public void onPaymentSuccess(int requestCode, HashMap<String, String> dataDict);
    public void onPaymentFailure(int requestCode, HashMap<String, String> dataDict);
}
