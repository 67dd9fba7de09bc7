/*
 * Kinds of billing request; checkout is the only one defined.
 */
package com.garrirex.checkout;

public enum BillingRequestType {
    CHECKOUT
}
