// Stand-in for the in-app billing client's inventory of owned purchases.
package com.garrirex.inappbilling.library;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase p) {
		purchases.put(p.b(), p);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
