/*
 * Handles push message intents. It asks GoogleCloudMessaging for the message type, only logs send
 * errors and deleted-message notices, and for ordinary messages parses the "message" extra as JSON
 * holding an integer type and a data object. Data whose pkgv is not 52 is dropped. Type 1 posts a
 * word notification if the user enabled it, type 3 saves key/package pairs to preferences, and
 * type 4 saves a count string. After handling, the intent goes to
 * GarrirexBroadcastReceiver.completeWakefulIntent.
 */
package com.garrirex.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.bokay.learn.language.japanese.free.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garrirex.learn.language.WordDetailView;
import com.garrirex.util.DefaultPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class GarrirexIntentService extends IntentService {
	/**
	 * Assigned only while handling a type 1 message, just before it is used.
	 */
	private NotificationManager notificationManager;

	public GarrirexIntentService() {
		// IntentService uses this name for its worker thread.
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// An empty bundle skips all handling, but control still reaches the completeWakefulIntent
		// call below.
		if (!extras.isEmpty()) {
			if ("send_error".equals(messageType)) {
				logReceived("Send error: " + extras.toString());
			} else if ("deleted_messages".equals(messageType)) {
				logReceived("Deleted messages on server: " + extras.toString());
			} else if ("gcm".equals(messageType)) {
				String payload = extras.getString("message");
				Log.i("GcmIntentService", "Message: " + payload);
				// Null or empty payloads are not parsed.
				if (!TextUtils.isEmpty(payload)) {
					handleMessagePayload(payload);
				}
			}
		}
		// Runs after every branch above, including unknown message types and empty extras.
		GarrirexBroadcastReceiver.completeWakefulIntent(intent);
	}

	private static void logReceived(String payload) {
		Log.i("GcmIntentService", "Received: " + payload);
	}

	private void handleMessagePayload(String payload) {
		try {
			// A missing key or wrong value type makes getInt, getString or getJSONObject throw;
			// the catch at the end swallows it, so the whole message is dropped silently.
			JSONObject payloadObject = new JSONObject(payload);
			int notificationType = payloadObject.getInt("type");
			JSONObject dataObject = payloadObject.getJSONObject("data");
			int pkgV = dataObject.getInt("pkgv");
			// Ignore messages meant for another package version.
			if (pkgV != 52) {
				return;
			}
			if (notificationType == 1) {
				DefaultPreferences defaultPrefs = new DefaultPreferences(this);
				// With notifications switched off in settings, a type 1 message is dropped before
				// any data is read.
				if (!defaultPrefs.getBoolean("set_show_notification")) {
					return;
				}
				String wordId = dataObject.getString("senid");
				String wordCat = dataObject.getString("catid");
				String wordLoc = dataObject.getString("loc");
				String wordForg = dataObject.getString("forg");
				boolean isVibrating = defaultPrefs.getBoolean("set_notification_vibrate");
				notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				Intent wordDetailActivity = new Intent(this,
						WordDetailView.class);
				wordDetailActivity
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				wordDetailActivity.putExtra("word_detail_id", wordId);
				wordDetailActivity.putExtra("daily_cat_id", wordCat);
				wordDetailActivity.putExtra("daily_intent_from", 1);
				// With request code 0 and FLAG_UPDATE_CURRENT, a newer notification overwrites the
				// extras of the existing pending intent, so a tap opens the latest word.
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						wordDetailActivity,
						PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						this);
				builder.setSmallIcon(R.drawable.ic_launcher);
				// The title is the loc text; the forg text fills the expanded view here and the
				// collapsed line below.
				builder.setContentTitle(wordLoc)
						.setStyle(
								new NotificationCompat.BigTextStyle()
										.bigText(wordForg));
				builder.setAutoCancel(true);
				builder.setContentText(wordForg);
				if(isVibrating) {
					// Alternating off/on durations in milliseconds: wait 500, vibrate 1000, wait
					// 500, vibrate 1000.
					builder.setVibrate(new long[] {500,1000,500,1000});
				}
				builder.setContentIntent(contentIntent);
				// The fixed id 1 makes each new word notification replace the previous one rather
				// than stack.
				notificationManager.notify(1,
						builder.build());
			} else if (notificationType == 2) {
				// nothing to do for type 2
			} else if (notificationType == 3) {
				DefaultPreferences defaultPrefs = new DefaultPreferences(this);
				JSONArray appArray = dataObject.getJSONArray("apps");
				// Each entry is saved as key to package name; if a key repeats, the later entry
				// overwrites the earlier one.
				for (int index = 0; index < appArray.length(); index++) {
					JSONObject appObject = appArray.getJSONObject(index);
					String appKey = appObject.getString("key");
					String appPkgName = appObject.getString("pkg");
					defaultPrefs.putString(appKey, appPkgName);
				}
			} else if (notificationType == 4) {
				DefaultPreferences defaultPrefs = new DefaultPreferences(this);
				String allNumber = dataObject.getString("all");
				defaultPrefs.putString("all_number", allNumber);
			}
		} catch (Exception e) {
		}
	}
}
