// Stand-in for the in-app billing client's result of a request.
package com.garrirex.inappbilling.library;

public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean a() {
		return response == 0;
	}

	public boolean b() {
		return !a();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
