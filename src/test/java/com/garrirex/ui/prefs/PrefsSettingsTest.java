/*
 * Tests the settings screen: the intent behind each preference, the bundled help pages, and the
 * remove-ads purchase flow. The purchase outcome is read back through the licence check and the
 * chapter ad's visibility. Purchases come from static setters on the billing helper, so reset()
 * clears both after every test. click() finds a preference by key and returns the next started
 * activity, and ad() builds the first chapter's screen directly to read its ad.
 */
package com.garrirex.ui.prefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;
import com.bokay.learn.language.japanese.free.R;
import com.garrirex.inappbilling.library.IabHelper;
import com.garrirex.inappbilling.library.Purchase;
import com.garrirex.learn.language.*;
import com.garrirex.util.ApplicationContext;
import com.garrirex.util.DefaultPreferences;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PrefsSettingsTest {
	Application app = RuntimeEnvironment.getApplication();

	@After
	public void reset() {
		// Static fields outlive a single test, so an owned or flow purchase left here would feed
		// the next one.
		IabHelper.setOwnedPurchase(null);
		IabHelper.setFlowPurchase(null);
	}

	PrefsSettings open() {
		SpeakLanguagePinned s = Robolectric.buildActivity(SpeakLanguagePinned.class).setup().get();
		s.findViewById(R.id.action_menu).performClick();
		return Robolectric.buildActivity(PrefsSettings.class, shadowOf(s).getNextStartedActivity()).setup().get();
	}

	static Intent click(PrefsSettings a, String k) {
		ListView l = a.getListView();
		// Every row whose key matches is clicked. The return value is whatever activity was
		// started next, or null if none was.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (k.equals(((Preference) l.getAdapter().getItem(i)).getKey())) l.performItemClick(null, i, i);
		return shadowOf(a).getNextStartedActivity();
	}

	boolean licensed() {
		return ApplicationContext.isLicenseValid(new DefaultPreferences(app));
	}

	int ad() {
		Intent i = new Intent(app, DailyChapter.class).putExtra("daily_cat_id", "101");
		return Robolectric.buildActivity(DailyChapter.class, i).setup().get().findViewById(R.id.adView).getVisibility();
	}

	// Settings: version summary and each preference's intent.
	@Test
	public void settingsClicks() {
		PrefsSettings a = open();
		assertEquals("1.2.1", a.findPreference("settings_version").getSummary());
		String m = "market://details?id=com.acme.learn.language.japanese.free";
		// Rating the app and checking for a new version open the same store details link.
		for (String k : new String[] {"settings_rate_app", "settings_version_check"}) {
			Intent i = click(a, k);
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals(m, i.getDataString());
		}
		assertTrue(click(a, "settings_more_apps").getDataString().startsWith("market://search?q=pub:"));
		Intent in = click(a, "settings_share_apps").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain|" + Intent.ACTION_SEND, in.getType() + "|" + in.getAction());
		in = click(a, "settings_support").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822|" + Intent.ACTION_SEND, in.getType() + "|" + in.getAction());
		assertEquals(1, in.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
		String[] k = {"settings_about", "settings_tips"};
		for (int p = 0; p < 2; p++) {
			in = click(a, k[p]);
			assertEquals(HttpWebView.class.getName(), in.getComponent().getClassName());
			// The extra http_url is the page index: 0 for about, 1 for tips.
			assertEquals(p, in.getIntExtra("http_url", -1));
		}
		assertEquals(CustomImageView.class.getName(), click(a, "settings_cracked_screen").getComponent().getClassName());
	}

	// About (0) and help (1) pages load their bundled asset with their title.
	@Test
	public void webPages() throws Exception {
		String[] f = {"about_info_en.htm", "help_info_en.htm"};
		int[] t = {R.string.settings_about, R.string.settings_feedbackui_title};
		for (int p = 0; p < 2; p++) {
			HttpWebView w = Robolectric.buildActivity(HttpWebView.class,
					new Intent(app, HttpWebView.class).putExtra("http_url", p)).setup().get();
			assertEquals("file:///android_asset/doc/default/" + f[p],
					shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
			assertEquals(app.getString(t[p]), ((TextView) w.findViewById(R.id.action_title_view)).getText().toString());
			// Opening the asset throws if the file named in the loaded URL is not bundled.
			app.getAssets().open("doc/default/" + f[p]).close();
		}
	}

	// Remove ads: unpaid fails with a dialog; a purchase stores the licence and hides the chapter ad.
	@Test
	public void removeAds() {
		PrefsSettings a = open();
		// With no flow purchase set, the purchase fails. An alert is shown, no licence is stored,
		// and the first Analytics log records the billing start event.
		click(a, "settings_remove_ads");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(licensed());
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("&ea=GS-BillingStart"));
		assertEquals(View.VISIBLE, ad());
		// The payload holds the marker the purchase check requires, followed by the current time.
		IabHelper.setFlowPurchase(new Purchase("order1", "bokayjapanese000", "garrirex" + System.currentTimeMillis()));
		click(a, "settings_remove_ads");
		assertTrue(licensed());
		assertNotEquals(View.VISIBLE, ad());
	}

	// Purchases without "garrirex" in the payload are refused; an owned one is stored at set-up.
	@Test
	public void ownedAndRefused() {
		new DefaultPreferences(app).applyDefaults();
		IabHelper.setOwnedPurchase(new Purchase("o2", "bokayjapanese000", "other"));
		IabHelper.setFlowPurchase(new Purchase("o3", "bokayjapanese000", "other"));
		// Both purchases carry the payload "other", which is refused at set-up and on click alike.
		click(Robolectric.buildActivity(PrefsSettings.class).setup().get(), "settings_remove_ads");
		assertFalse(licensed());
		IabHelper.setOwnedPurchase(new Purchase("o4", "bokayjapanese000", "garrirex1"));
		// Setting up the screen with an accepted owned purchase stores the licence with no click.
		Robolectric.buildActivity(PrefsSettings.class).setup();
		assertTrue(licensed());
	}
}
