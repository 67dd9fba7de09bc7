/*
 * Feeds push messages along the path a real one takes. An ordered GCM receive broadcast goes out,
 * and a looper idle lets the receiver run and start the intent service. That service is then built
 * from the started intent and run synchronously. The effects are read from posted notifications
 * and stored preferences.
 */
package com.garrirex.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.bokay.learn.language.japanese.free.R;
import com.garrirex.learn.language.WordDetailView;
import com.garrirex.util.DefaultPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	Application app = RuntimeEnvironment.getApplication();
	DefaultPreferences p = new DefaultPreferences(app);
	ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService("notification"));

	void push(String type, String data) {
		// The message is JSON shaped {"type":T,"data":{D}}, so push("4", "\"all\":\"123\"") sends
		// {"type":4,"data":{"all":"123"}}.
		app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "gcm")
				.putExtra("message", "{\"type\":" + type + ",\"data\":{" + data + "}}"), null);
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildIntentService(GarrirexIntentService.class, shadowOf(app).getNextStartedService()).handleIntent();
	}

	/**
	 * These are the fields of sentence 4 in chapter 201, shared by both tests.
	 */
	static final String WORD = "\"senid\":\"4\",\"catid\":\"201\",\"loc\":\"Water\",\"forg\":\"mizu o kudasai\"";

	// A type 1 push posts a notification that opens the card.
	@Test
	public void notificationOpensCard() {
		p.putBoolean("set_show_notification", true);
		push("1", "\"pkgv\":52," + WORD);
		Notification n = nm.getAllNotifications().get(0);
		// The notification's pending intent keeps the intent it wraps, and that intent then builds
		// the card directly.
		Intent i = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("4|201", i.getStringExtra("word_detail_id") + "|" + i.getStringExtra("daily_cat_id"));
		WordDetailView w = Robolectric.buildActivity(WordDetailView.class, i).setup().get();
		assertEquals("Water, please.", ((TextView) w.findViewById(R.id.flashcard_pinyin1)).getText().toString());
	}

	// Rules: notifications off, app list, all number, other package version.
	@Test
	public void messageRules() {
		// With the notification preference unset, a type 1 message posts nothing. Type 3 stores
		// each app's package under its key, and type 4 stores "all" as all_number.
		push("1", "\"pkgv\":52," + WORD);
		assertEquals(0, nm.size());
		push("3", "\"pkgv\":52,\"apps\":[{\"key\":\"k1\",\"pkg\":\"p.one\"}]");
		assertEquals("p.one", p.getString("k1"));
		push("4", "\"pkgv\":52,\"all\":\"123\"");
		assertEquals("123", p.getString("all_number"));
		p.putBoolean("set_show_notification", true);
		// Messages with pkgv 51 change nothing, even with notifications switched on.
		push("4", "\"pkgv\":51,\"all\":\"9\"");
		push("1", "\"pkgv\":51," + WORD);
		assertEquals("123", p.getString("all_number"));
		assertEquals(0, nm.size());
	}
}
