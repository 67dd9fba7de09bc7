/*
 * Drives the chapter screen under Robolectric, entering it as the app does: the start screen's
 * first chapter row is clicked and the intent that click starts builds the activity. open() sets
 * the fields c, a and l that mode(), t() and row() read, so it must run first in each test. The
 * looper is advanced by hand with idle() so posted work and timed playback happen at known points.
 * The music service is built directly and fed the intents the screen sends.
 */
package com.garrirex.learn.language;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bokay.learn.language.japanese.free.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DailyChapterTest {
	ActivityController<DailyChapter> c;
	DailyChapter a;
	ListView l;

	/**
	 * Building from getNextStartedActivity gives the chapter activity the same extras a real row
	 * tap would carry, rather than a bare intent.
	 */
	void open() {
		SpeakLanguagePinned s = Robolectric.buildActivity(SpeakLanguagePinned.class).setup().get();
		((ListView) s.findViewById(R.id.chapter_frame).findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		c = Robolectric.buildActivity(DailyChapter.class, shadowOf(s).getNextStartedActivity()).setup();
		a = c.get();
		l = (ListView) a.findViewById(android.R.id.list);
		idle(0);
	}

	void mode(int m) {
		// The mode is stored as a string, so 2 is written as "2". Pausing then resuming lets the
		// activity pick up the new mode before rows are read again.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("display_mode", "" + m).commit();
		c.pause().resume();
		idle(0);
	}

	/**
	 * A negative row reads from the whole window, which is how title bar text is reached, as in
	 * t(-1, R.id.action_title_view). Any other value reads from a freshly built row.
	 */
	String t(int row, int id) {
		return ((TextView) (row < 0 ? a.getWindow().getDecorView() : row(row)).findViewById(id)).getText().toString();
	}

	View row(int r) {
		return l.getAdapter().getView(r, null, l);
	}

	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The action is the fixed prefix plus act, so "PAUSE" gives a name ending in ".PAUSE". Start
	 * id 2 keeps these calls apart from the id 1 used for the first PLAY.
	 */
	static void cmd(MusicService s, String act) {
		s.onStartCommand(new Intent("com.garrirex.learn.language.japanese.musicplayer.action." + act), 0, 2);
		idle(0);
	}

	@Test // start screen -> chapter: title, rows with texts per display mode, ad only with a network
	public void chapterListsSentences() {
		open();
		assertEquals("Greetings", t(-1, R.id.action_title_view));
		assertEquals(3, l.getCount());
		assertEquals("hajimemashite", t(0, R.id.sentence_foreign));
		assertEquals("初めまして", t(0, R.id.sentence));
		assertEquals("mata ashita", t(2, R.id.sentence_foreign));
		assertTrue(a.findViewById(R.id.adView).isShown());
		mode(2);
		assertEquals("初メマシテ", t(0, R.id.sentence));
		mode(3);
		assertEquals("はじめまして", t(0, R.id.sentence));
		// The ad check after removing the network is made on a newly built chapter activity, built
		// with no intent extras, whose ad view must be hidden.
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(Robolectric.buildActivity(DailyChapter.class).setup().get().findViewById(R.id.adView).isShown());
	}

	@Test // MENU toggles the sliding menu, back closes it then finishes; a menu tap switches chapter
	public void menuKeyBackAndChapterSwitch() {
		open();
		MenuFragment f = (MenuFragment) a.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		View m = f.getView();
		KeyEvent k = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		assertFalse(m.isShown());
		// The sequence is open, close, open, then back. Back with the menu shown only closes it,
		// and the activity keeps running.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_MENU, k));
		assertTrue(m.isShown());
		a.onKeyDown(KeyEvent.KEYCODE_MENU, k);
		assertFalse(m.isShown());
		a.onKeyDown(KeyEvent.KEYCODE_MENU, k);
		a.onBackPressed();
		assertFalse(m.isShown());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_MENU, k);
		// Menu position 1 is the second chapter, so the same activity switches title and sentences
		// and shuts the menu. The final back, with the menu closed, finishes it.
		f.getListView().performItemClick(null, 1, 1);
		idle(0);
		assertFalse(m.isShown());
		assertEquals("Dining", t(-1, R.id.action_title_view));
		assertEquals("mizu o kudasai", t(0, R.id.sentence_foreign));
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test // long press copies display-mode text + romaji + link, shares it, toasts; modes 1, 2, other
	public void longPressCopiesAndShares() {
		open();
		String[] first = {"初めまして", "初メマシテ", "はじめまして"};
		for (int i = 1; i <= 3; i++) {
			mode(i);
			assertTrue(a.onItemLongClick(l, null, 0, 0));
			// The expected text is the mode's Japanese line, a newline, the romaji and a space,
			// then newline-space-newline-space and the store link.
			String s = first[i - 1] + "\nhajimemashite \n \n http://play.google.com/store/apps/details?id=com.acme.learn.language.japanese.free";
			assertEquals(s, a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
			Intent ch = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, ch.getAction());
			Intent send = ch.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(s, send.getStringExtra(Intent.EXTRA_TEXT));
			assertEquals(a.getString(R.string.app_sentence_copy), ShadowToast.getTextOfLatestToast());
			// Clearing recorded toasts makes each pass's toast check see only its own toast.
			ShadowToast.reset();
		}
	}

	@Test // speaker icon starts MusicService; PLAY plays the clip, PAUSE, resume, REWIND, end broadcast, STOP
	public void speakerPlaysVoice() throws Exception {
		open();
		row(0).findViewById(R.id.ivspeaker).performClick();
		Intent play = shadowOf(a).getNextStartedService();
		assertEquals("com.garrirex.learn.language.japanese.musicplayer.action.PLAY", play.getAction());
		assertEquals("101_1", play.getStringExtra("voice_name"));
		// Media info is looked up by data source. Mapping every file descriptor to its start
		// offset lets the asset the service opens match the 200 ms entry registered next.
		DataSource.setFileDescriptorTransform((fd, off) -> "" + off);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("" + a.getAssets().openFd("sounds/101_1.mp3").getStartOffset()),
				new ShadowMediaPlayer.MediaInfo(200, 0));
		MusicService s = Robolectric.buildService(MusicService.class).create().get();
		s.onStartCommand(play, 0, 1);
		idle(0);
		ShadowMediaPlayer p = shadowOf(s.player);
		assertEquals(STARTED, p.getState());
		idle(50);
		cmd(s, "PAUSE");
		assertEquals(PAUSED, p.getState());
		cmd(s, "PLAY");
		assertEquals(STARTED, p.getState());
		assertTrue(p.getCurrentPositionRaw() >= 50);
		cmd(s, "REWIND");
		assertEquals(0, p.getCurrentPositionRaw());
		// 300 ms runs past the 200 ms clip, so playback completes and the last broadcast is the
		// end-of-clip one.
		idle(300);
		List<Intent> b = shadowOf(s.getApplication()).getBroadcastIntents();
		assertEquals("com.garrirex.voiceplay.broadcast", b.get(b.size() - 1).getAction());
		cmd(s, "STOP");
		assertEquals(END, p.getState());
		assertNull(s.player);
	}
}
