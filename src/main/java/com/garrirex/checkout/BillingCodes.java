/*
 * Integer result codes for a billing attempt: one for success, one for failure.
 */
package com.garrirex.checkout;

public final class BillingCodes {
    public static final int SUCCESS = 1;
    public static final int FAILURE = 2;

    private BillingCodes() {
    }
}
