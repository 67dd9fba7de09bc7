// Stand-in for the in-app billing client's purchase record.
package com.garrirex.inappbilling.library;

public class Purchase {
	private final String orderId;
	private final String sku;
	private final String developerPayload;

	public Purchase(String orderId, String sku, String developerPayload) {
		this.orderId = orderId;
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String a() {
		return orderId;
	}

	public String b() {
		return sku;
	}

	public String c() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase(order " + orderId + ", sku " + sku + ", payload " + developerPayload + ")";
	}
}
