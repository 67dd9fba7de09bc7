/*
 * Settings screen built on GenericPrefs. It fills the title bar and preference hooks and sends
 * every item click through onPreferenceClick, which dispatches by key to store pages, a share
 * chooser, a support email, web pages, an image view or an in-app purchase. Purchases go through a
 * CheckoutController created only when the license check fails and the store is ready. Activity
 * results are forwarded to it, and it is released in onDestroy. As the PaymentCallback, success
 * saves an encoded product/hash pair and sends a tracking event, and failure shows a dialog.
 */
package com.garrirex.ui.prefs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokay.learn.language.japanese.free.R;
import com.garrirex.checkout.BillingCodes;
import com.garrirex.checkout.PaymentCallback;
import com.garrirex.checkout.BillingRequestType;
import com.garrirex.checkout.CheckoutController;
import com.garrirex.learn.language.CustomImageView;
import com.garrirex.learn.language.HttpWebView;
import com.garrirex.learn.language.StarredActivity;
import com.garrirex.library.util.ByteCodec;
import com.garrirex.util.ApplicationContext;
import com.garrirex.util.DefaultPreferences;

import java.util.HashMap;

public class PrefsSettings extends GenericPrefs implements
		Preference.OnPreferenceClickListener, View.OnClickListener, PaymentCallback {
	private String logTag = "PrefsMedia";

	/** Preference objects. */
	private Preference aboutPref;
	private Preference supportPref;
	private Preference tipsPref;
	private Preference moreAppsPref;
	private Preference ratePref;
	private Preference sharePref;
	private Preference versionPref;
	private Preference versionCheckPref;
	private Preference removeAdsPref;
	private Preference crackedScreenPref;
	/**
	 * Created in setupTitleBar, which onCreate calls before any click can arrive, so click
	 * handlers can use it.
	 */
	private DefaultPreferences prefStore;
	/**
	 * Stays null when no purchase is needed; every use below checks for null first.
	 */
	private CheckoutController billingHelper;
	/** Title bar views. */
	private LinearLayout titleIconLayout;
	private TextView titleView;
	private Button menuButton;
	private ImageButton favoriteButton;

	/**
	 * Shown as the version summary if the package lookup fails.
	 */
	private String versionName = "0.0.01";

	/**
	 * Customizes the actionbar/title for the preference activity (eg, adds
	 * elements, event listeners, ...)
	 */
	@Override
	protected final void setupTitleBar(View titleView) {
		super.setupTitleBar(titleView);
		// Must be set before the license check below, which reads it.
		prefStore = new DefaultPreferences(this);
		titleIconLayout = (LinearLayout) findViewById(R.id.action_title_icon);
		titleIconLayout.setVisibility(View.VISIBLE);
		titleIconLayout.setOnClickListener(this);
		this.titleView = (TextView) titleView.findViewById(R.id.action_title_view);
		this.titleView.setText(R.string.tab_name_str_settings); // title

		favoriteButton = (ImageButton) findViewById(R.id.action_favorite);
		favoriteButton.setOnClickListener(this);
		menuButton = (Button) findViewById(R.id.action_menu);
		// INVISIBLE hides the button but keeps its space in the layout.
		menuButton.setVisibility(View.INVISIBLE); 
		// Without a controller, the remove-ads click does nothing.
		if (!ApplicationContext.isLicenseValid(prefStore)&&prefStore.isReady()) {
			billingHelper = CheckoutController.getInstance(
					this,this);
		}
	}

	/**
	 * Initializes each of the preferences in the list.
	 */
	@Override
	protected final void initPreferences() {
		super.initPreferences();
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Each key must exist in the settings XML; otherwise findPreference returns null and the
		// next call throws.
		versionPref = findPreference("settings_version");
		versionPref.setSummary(versionName);

		removeAdsPref = findPreference("settings_remove_ads");
		removeAdsPref.setOnPreferenceClickListener(this);

		crackedScreenPref = findPreference("settings_cracked_screen");
		crackedScreenPref.setOnPreferenceClickListener(this);

		ratePref = findPreference("settings_rate_app");
		ratePref.setOnPreferenceClickListener(this);

		versionCheckPref = findPreference("settings_version_check");
		versionCheckPref.setOnPreferenceClickListener(this);

		sharePref = findPreference("settings_share_apps");
		sharePref.setOnPreferenceClickListener(this);

		moreAppsPref = findPreference("settings_more_apps");
		moreAppsPref.setOnPreferenceClickListener(this);

		aboutPref = findPreference("settings_about");
		aboutPref.setOnPreferenceClickListener(this);

		supportPref = findPreference("settings_support");
		supportPref.setOnPreferenceClickListener(this);

		tipsPref = findPreference("settings_tips");
		tipsPref.setOnPreferenceClickListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so the purchase flow started by checkout can complete.
		if (billingHelper != null) {
			billingHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		if (billingHelper != null) {
			billingHelper.release();
		}
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if(key.equalsIgnoreCase("settings_version_check")) {
			// Version check and rate both open the store page for the package name stored under
			// "spokenjapaneselite".
			openMarketPage(this, prefStore
					.getString("spokenjapaneselite"));
		} else if (key.equalsIgnoreCase("settings_more_apps")) {
			try {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				// Tries the market scheme first; if no app handles it, the https form is tried,
				// and a failure there is ignored.
				marketIntent.setData(Uri.parse("market://search?q=pub:"
						+ prefStore.getString("publisher")));
				startActivity(marketIntent);
			} catch (ActivityNotFoundException anfe) {
				try {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://market.android.com/details?q=pub:"
									+ prefStore.getString("publisher")));
					startActivity(marketIntent);
				} catch (Exception e) {
				}
			}
		} else if (key.equalsIgnoreCase("settings_rate_app")) {
			openMarketPage(this, prefStore.getString("spokenjapaneselite"));
		} else if (key.equalsIgnoreCase("settings_share_apps")) {
			String appName = getResources().getString(R.string.app_name);
			final Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			// The share link uses the same stored package name as the store page.
			String shareBody = "I found a great app of "
					+ appName
					+ " on the Android.You should check it out. http://play.google.com/store/apps/details?id="
					+ prefStore.getString("spokenjapaneselite");
			String shareSub = "A good " + appName;
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(emailIntent,
					"Please pick your preferred share application."));
		} else if (key.equalsIgnoreCase("settings_about")) {
			openWebPage(0);
		} else if (key.equalsIgnoreCase("settings_support")) {
			String appName = getResources().getString(R.string.app_name);
			// Three blank lines leave room to type; the mail_message format is filled with the
			// Android release and device model, in that order.
			String messageContents = "\n\n\n"
					+ String.format(getResources().getString(R.string.mail_message),
							Build.VERSION.RELEASE, Build.MODEL);
			final Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "About "
					+ appName);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "support@mail.example" });
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					messageContents);
			// The message/rfc822 type steers the chooser toward email apps.
			emailIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(emailIntent, "CHOOSER DIALOG TEXT"));
		} else if (key.equalsIgnoreCase("settings_tips")) {
			openWebPage(1);
		} else if (key.equalsIgnoreCase("settings_remove_ads")) {
			if (billingHelper != null) {
				long currentTime = System.currentTimeMillis();
				// The order id is "garrirex" followed by the current time in milliseconds.
				String order = "garrirex" + currentTime;
				// Pads the number to three digits: "000".substring(0, 3 - "0".length()) gives
				// "00", then appending 0 gives "bokayjapanese000".
				String productId = "bokayjapanese"
						+ "000".substring(0, 3 - (0+"").length()) + 0;
				// The start event is sent before checkout, so it is recorded even if the purchase
				// later fails.
				ApplicationContext.sendEvent("Billing", "GS-BillingStart",
						"GS In-App Billing " + productId, 1L);
				HashMap<String, String> parameterMap = new HashMap<String, String>();
				parameterMap.put("productId", productId);
				parameterMap.put("order", order);
				// The outcome comes back through onPaymentSuccess or onPaymentFailure.
				billingHelper.checkout(parameterMap,BillingRequestType.CHECKOUT);
			}
		} else if (key.equalsIgnoreCase("settings_cracked_screen")) {
			startActivity(new Intent(PrefsSettings.this, CustomImageView.class));
		}
		// Returning false leaves the click unconsumed, so default preference handling still runs.
		return false;
	}

	/**
	 * HttpWebView reads the "http_url" extra; about passes 0 and tips passes 1.
	 */
	private void openWebPage(int urlType) {
		Intent httpIntent = new Intent(PrefsSettings.this, HttpWebView.class);
		httpIntent.putExtra("http_url", urlType);
		startActivity(httpIntent);
	}

	/**
	 * Static, so any context can open a store page. Like the more-apps branch, it falls back to
	 * the https form and ignores a second failure.
	 */
	public static void openMarketPage(Context context, String packageName) {
		try {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse("market://details?id=" + packageName));
			context.startActivity(marketIntent);
		} catch (ActivityNotFoundException anfe) {
			try {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://market.android.com/details?id="
								+ packageName));
				context.startActivity(marketIntent);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title icon acts as a back button and closes this screen.
		case R.id.action_title_icon:
			finish();
			break;
		case R.id.action_favorite:
			Intent favIntent = new Intent(this, StarredActivity.class);
			startActivity(favIntent);
			break;
		}
	}

	/**
	 * Call on payment successful.
	 */
	@Override
	public final void onPaymentSuccess(int requestCode, HashMap<String, String> hashMap) {
		// Other request codes are ignored.
		if (requestCode == BillingCodes.SUCCESS) {
			String productId = hashMap.get("productId");
			String orderId = hashMap.get("order");
			String trackAction = hashMap.get("trackAction");
			String trackMsg = hashMap.get("trackMsg");
			// For product "bokayjapanese000" and order "garrirexN", this string is
			// "bokayjapanesegarrirexN". Both it and the product id are ByteCodec-encoded and saved
			// as a value/key pair.
			String rawHash = "bokayjapanese" + orderId;
			prefStore.putString(ByteCodec.encode(productId.getBytes()),
					ByteCodec.encode(rawHash.getBytes()));
			ApplicationContext.sendEvent("Billing", trackAction, trackMsg, 1L);
		}
	}

	/**
	 * Call on payment failed or canceled.
	 */
	@Override
	public final void onPaymentFailure(int requestCode, HashMap<String, String> hashMap) {
		// Other request codes neither show a dialog nor send tracking.
		if (requestCode == BillingCodes.FAILURE) {
			String errorMessage = "Error: Payment failed or is canceled,Please try again later.Thank you!";
			// An exception while building or showing the dialog is printed, and the tracking event
			// below still runs.
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(errorMessage);
				builder.setNeutralButton("OK", null);
				AlertDialog dialog = builder.create();
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ApplicationContext.sendEvent("Billing", hashMap.get("trackAction"), hashMap.get("trackMsg"), 1L);
		}
	}

}
