/*
 * Tests the sentence card screen, reached through the start screen and the first chapter so the
 * card gets the intent a row tap really builds. open(row) sets a and vp. v() and t() read views
 * from the page currently shown, so they follow paging. Preferences are committed to the
 * application's default preferences before open(), so the new activity reads them. Recognition,
 * the offline dialog, sharing, the sliding menu and auto-advance after a clip are driven through
 * the activity.
 */
package com.garrirex.learn.language;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bokay.learn.language.japanese.free.R;
import com.garrirex.util.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WordDetailViewTest {
	WordDetailView a;
	ViewPager vp;
	ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

	/**
	 * The tapped row becomes the pager's starting item, so open(1) shows the chapter's second
	 * sentence.
	 */
	void open(int row) {
		SpeakLanguagePinned s = Robolectric.buildActivity(SpeakLanguagePinned.class).setup().get();
		((ListView) s.findViewById(R.id.chapter_frame).findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		DailyChapter d = Robolectric.buildActivity(DailyChapter.class, shadowOf(s).getNextStartedActivity()).setup().get();
		((ListView) d.findViewById(android.R.id.list)).performItemClick(null, row, 0);
		a = Robolectric.buildActivity(WordDetailView.class, shadowOf(d).getNextStartedActivity()).setup().get();
		vp = (ViewPager) a.findViewById(R.id.word_detail_view_pager);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	View v(int id) {
		// Each page is tagged with its position, so this reaches the page being shown.
		return vp.findViewWithTag(vp.getCurrentItem()).findViewById(id);
	}

	String t(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	@Test // chapter row opens its card; paging walks the chapter in order
	public void cardsOfChapter() {
		open(1);
		assertEquals("Greetings", ((TextView) a.findViewById(R.id.action_title_view)).getText());
		assertEquals(1, vp.getCurrentItem());
		// Each card check joins three text views with "|": romaji, Japanese text, then English.
		assertEquals("ogenki desu ka|お元気ですか|How are you?", t(R.id.flashcard_zhText1) + "|" + t(R.id.flashcard_enText1) + "|" + t(R.id.flashcard_pinyin1));
		vp.setCurrentItem(2);
		idle();
		assertEquals("mata ashita|また明日|See you tomorrow.", t(R.id.flashcard_zhText1) + "|" + t(R.id.flashcard_enText1) + "|" + t(R.id.flashcard_pinyin1));
		// The mode is committed before reopening, so the new activity's first card shows the
		// hiragana line.
		pref().putString("display_mode", "3").commit();
		open(0);
		assertEquals("はじめまして", t(R.id.flashcard_enText1));
	}

	SharedPreferences.Editor pref() {
		return PreferenceManager.getDefaultSharedPreferences(app).edit();
	}

	@Test // star toggles the paged card's stored favourite and icon; a fresh card un-stars it
	public void favourite() {
		// Two passes act on sentence 2, at page 1. The first finds the unstarred icon and stars
		// it. The second, in a new activity, finds the starred icon and unstars it, so the stored
		// flag goes 1 then 0. Sentence 1, the first card, is never touched.
		for (int i = 0; i < 2; i++) {
			open(0);
			vp.setCurrentItem(1);
			idle();
			assertEquals(i == 0 ? R.drawable.ic_favorite : R.drawable.ic_fav, shadowOf(v(R.id.action_favorite).getBackground()).getCreatedFromResId());
			v(R.id.action_favorite).performClick();
			assertEquals(1 - i, app.database.getSentence("2").favorite);
		}
		assertEquals(0, app.database.getSentence("1").favorite);
		assertEquals(0, app.database.getSentence("2").favorite);
		assertEquals(R.drawable.ic_favorite, shadowOf(v(R.id.action_favorite).getBackground()).getCreatedFromResId());
	}

	@Test // share sends display text, romaji and store link through a chooser
	public void share() {
		open(0);
		v(R.id.content_share_word).performClick();
		Intent c = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, s.getAction());
		// The layout matches a chapter long press: Japanese line, romaji, then the store link.
		assertEquals("初めまして\nhajimemashite \n \n http://play.google.com/store/apps/details?id=com.acme.learn.language.japanese.free", s.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test // MENU opens the sentence menu, back closes it, a tap jumps to that sentence
	public void menu() {
		open(0);
		View m = a.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
		assertFalse(m.isShown());
		// A null key event still opens the menu.
		a.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertTrue(m.isShown());
		a.onBackPressed();
		assertFalse(m.isShown());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		((ListView) m.findViewById(android.R.id.list)).performItemClick(null, 2, 0);
		idle();
		assertEquals(2, vp.getCurrentItem());
		assertFalse(m.isShown());
		assertEquals("mata ashita", t(R.id.flashcard_zhText1));
	}

	/**
	 * The result list puts "zzz" before the given text. The stored level of sentence 2, the shown
	 * rating and the voice name of the started service are then checked.
	 */
	void rate(String said, float level, float stars, String voice) {
		a.findViewById(R.id.flashcard_rate_level).performClick();
		Intent r = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, r.getAction());
		assertEquals("ogenki desu ka\nHow are you?", r.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
		shadowOf(a).receiveResult(r, WordDetailView.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("zzz", said))));
		assertEquals(level, app.database.getSentence("2").level, 1e-4);
		assertEquals(stars, ((RatingBar) v(R.id.flashcard_level1)).getRating(), 1e-4);
		assertEquals(voice, shadowOf(app).getNextStartedService().getStringExtra("voice_name"));
	}

	@Test // recogniser result is scored, stored, shown and voiced
	public void rating() {
		open(1);
		// An exact match stores 5.5, shows 5 stars and voices "high". A miss on the same sentence
		// then stores 0.5, shows 0.5 stars and voices "low".
		rate("ogenki desu ka", 5.5f, 5f, "high");
		rate("x", 0.5f, 0.5f, "low");
	}

	@Test // no network: dialog instead of recogniser, its Wi-Fi button opens settings
	public void ratingOffline() {
		open(0);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.findViewById(R.id.flashcard_rate_level).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.app_check_the_network_set), shadowOf(d).getMessage());
		// Buttons -1, -3 and -2 are the dialog's positive, neutral and negative slots.
		assertEquals("Wi-Fi settings|Network settings|Cancel", d.getButton(-1).getText() + "|" + d.getButton(-3).getText() + "|" + d.getButton(-2).getText());
		d.getButton(-1).performClick();
		idle();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test // end-of-clip broadcast moves to the next card 600 ms later, which auto-plays its voice
	public void autoSwitchAndPlay() {
		pref().putBoolean("auto_switch_card", true).putBoolean("auto_play_audio", true).commit();
		open(0);
		// Only services started by the broadcasts below are left to inspect.
		shadowOf(app).clearStartedServices();
		a.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		// The first pass runs with the sliding menu open, and the pager stays on card 0. Back then
		// closes the menu, and in the second pass the pager moves to card 1 once 600 ms have
		// passed.
		for (int i = 0; i < 2; i++) {
			app.sendBroadcast(new Intent("com.garrirex.voiceplay.broadcast"));
			idle();
			assertEquals(0, vp.getCurrentItem()); // the 600 ms wait does not hold the UI thread
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			assertEquals(i, vp.getCurrentItem());
			a.onBackPressed();
		}
		// The first service started after clearing plays card 1's voice, "101_2", so the pass that
		// did not advance started none.
		Intent s = shadowOf(app).getNextStartedService();
		assertEquals("com.garrirex.learn.language.japanese.musicplayer.action.PLAY", s.getAction());
		assertEquals("101_2", s.getStringExtra("voice_name"));
	}
}
