// Stand-in for the in-app billing client: answers unpaid. Only a test's own call to
// setOwnedPurchase / setFlowPurchase gives it a purchase.
package com.garrirex.inappbilling.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {
	private static Purchase ownedPurchase;
	private static Purchase flowPurchase;

	private boolean debug;
	private boolean disposed;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests: the inventory then holds p under its sku; null clears. */
	public static void setOwnedPurchase(Purchase p) {
		ownedPurchase = p;
	}

	/** For tests: the following purchase flows end in success with p; null clears. */
	public static void setFlowPurchase(Purchase p) {
		flowPurchase = p;
	}

	private void log(String msg) {
		if (debug) {
			Log.d("IabHelper", msg);
		}
	}

	public void a() {
		debug = true;
	}

	public void b() {
		log("Disposing.");
		disposed = true;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		if (disposed) return;
		log("Setup finished.");
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		if (disposed) return;
		Inventory inventory = new Inventory();
		if (ownedPurchase != null) {
			inventory.addPurchase(ownedPurchase);
		}
		log("Inventory: " + (ownedPurchase == null ? "nothing owned" : ownedPurchase));
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
	}

	public void launchPurchaseFlow(Activity activity, String sku, OnIabPurchaseFinishedListener listener, String payload) {
		if (disposed) return;
		log("Purchase flow for " + sku);
		if (flowPurchase != null) {
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), flowPurchase);
		} else {
			listener.onIabPurchaseFinished(new IabResult(3, "Billing unavailable"), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
