/*
 * Builds and shows an alert whose buttons come from the given codes; each button opens the
 * matching system settings screen or just closes the dialog.
 */
package com.garrirex.library.View;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import java.util.ArrayList;

/**
 * Tells the user the network is missing. Each code gives one button, in order on the
 * positive, neutral and negative places: 0 Wi-Fi settings, 1 network settings, 99 cancel.
 */
public class NetworkErrorDialog {

	private final Context context;
	private final String message;
	private final ArrayList<Integer> codes;

	public NetworkErrorDialog(Context context, String message, ArrayList<Integer> codes) {
		this.context = context;
		this.message = message;
		this.codes = codes;
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
		// Only the first three codes are read, and an unknown code still uses up its place, so
		// codes [5, 99] put Cancel on the neutral button.
		for (int i = 0; i < codes.size() && i < 3; i++) {
			final int code = codes.get(i).intValue();
			String label;
			if (code == 0) {
				label = "Wi-Fi settings";
			} else if (code == 1) {
				label = "Network settings";
			} else if (code == 99) {
				label = "Cancel";
			} else {
				continue;
			}
			// A cancel code starts nothing, and every button dismisses the dialog.
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (code == 0) {
						context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					} else if (code == 1) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
					dialog.dismiss();
				}
			};
			if (i == 0) {
				builder.setPositiveButton(label, listener);
			} else if (i == 1) {
				builder.setNeutralButton(label, listener);
			} else {
				builder.setNegativeButton(label, listener);
			}
		}
		builder.show();
	}
}
