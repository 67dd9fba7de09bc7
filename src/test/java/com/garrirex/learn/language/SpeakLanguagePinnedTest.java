/*
 * Exercises the start screen: its chapter list and the intents each tap starts, the title-bar
 * buttons, and the sliding menu that holds the search field. It also covers carrying data over
 * from an older database file, and search. next() pops the next started activity and checks its
 * class. search() types a query and waits for the result cursor to be swapped in, since results
 * come from a background thread.
 */
package com.garrirex.learn.language;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.*;
import com.bokay.learn.language.japanese.free.R;
import com.garrirex.ui.prefs.PrefsSettings;
import com.garrirex.util.ApplicationContext;
import com.garrirex.util.SentenceProfile;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeakLanguagePinnedTest {
	private SpeakLanguagePinned start() {
		return Robolectric.buildActivity(SpeakLanguagePinned.class).setup().get();
	}

	private Intent next(Activity a, String cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls, i.getComponent().getClassName());
		return i;
	}

	/**
	 * The adapter's cursor from before typing is kept so the loop can tell when the results have
	 * been replaced.
	 */
	private String search(Activity a, String word) throws Exception {
		CursorAdapter ad = (CursorAdapter) ((ListView) a.findViewById(R.id.searchListView)).getAdapter();
		Cursor c0 = ad.getCursor();
		((EditText) a.findViewById(R.id.search_query)).setText(word);
		// Polls up to 300 times at 10 ms, about 3 s at most. The main looper is idled each time so
		// results posted by the search thread are delivered.
		for (int i = 0; i < 300 && ad.getCursor() == c0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String s = "";
		// Each row's romaji is followed by ";", so one match gives "mata ashita;" and no match
		// gives "".
		for (int i = 0; i < ad.getCount(); i++)
			s += ((TextView) ad.getView(i, null, null).findViewById(R.id.sentence_foreign)).getText() + ";";
		return s;
	}

	// chapter list, chapter tap, title-bar buttons, MENU key / back on the sliding menu
	@Test
	public void startScreen() {
		SpeakLanguagePinned a = start();
		ListView l = (ListView) a.findViewById(R.id.chapter_frame).findViewById(android.R.id.list);
		assertEquals(3, l.getAdapter().getCount());
		assertEquals("Travel", l.getAdapter().getItem(2));
		for (int p = 0; p < 3; p++) {
			l.performItemClick(null, p, p);
			Intent i = next(a, DailyChapter.class.getName());
			// The int sum is formed before the string is appended, so positions 0, 1 and 2 give
			// "101", "201" and "301".
			assertEquals(p * 100 + 101 + "", i.getStringExtra("daily_cat_id"));
			assertEquals(l.getAdapter().getItem(p), i.getStringExtra("daily_chapter_title"));
		}
		a.findViewById(R.id.action_favorite).performClick();
		next(a, StarredActivity.class.getName());
		a.findViewById(R.id.action_menu).performClick();
		next(a, PrefsSettings.class.getName());
		// The search field lives in the sliding menu, so it stays hidden until MENU opens the
		// menu. The first back closes the menu and only the second finishes.
		assertFalse(a.findViewById(R.id.search_query).isShown());
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(0, KeyEvent.KEYCODE_MENU)));
		assertTrue(a.findViewById(R.id.search_query).isShown());
		a.onBackPressed();
		assertFalse(a.findViewById(R.id.search_query).isShown());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	// favourites and levels of the old database are carried over, the old file and its copy deleted
	@Test
	public void oldDatabaseCarriedOver() throws Exception {
		ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
		File old = app.getDatabasePath("learnjalitebg.jpg");
		// The bundled database is copied under the old file name and row 5 is edited, giving the
		// start-up migration values to carry over. The empty file created at the external copy's
		// path must also be deleted by start-up.
		Files.copy(app.getDatabasePath(".acmejafree").toPath(), old.toPath());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(old.getPath(), null, 0);
		db.execSQL("UPDATE sentence SET favorite=1, level=3.5 WHERE _id=5");
		db.close();
		File copy = new File(Environment.getExternalStorageDirectory(), "AcmeJapanese/learnjalitebg.jpg");
		copy.getParentFile().mkdirs();
		copy.createNewFile();
		start();
		SentenceProfile p = app.database.getSentence("5");
		assertEquals(1, p.favorite);
		assertEquals(3.5, p.level, 0.001);
		assertEquals(0, app.database.getSentence("4").favorite);
		assertFalse(old.exists());
		assertFalse(copy.exists());
	}

	// search by romaji (any case), kana, full-width Latin; no match; clear; tap opens the card
	@Test
	public void search() throws Exception {
		SpeakLanguagePinned a = start();
		// Matching ignores case, so "ASHITA" finds "mata ashita". Kana "みず" finds "mizu o
		// kudasai", and full-width Latin letters match like plain ones.
		assertEquals("mata ashita;", search(a, "ASHITA"));
		assertEquals("mizu o kudasai;", search(a, "みず"));
		((ListView) a.findViewById(R.id.searchListView)).performItemClick(null, 0, 0);
		Intent i = next(a, WordDetailView.class.getName());
		assertEquals("4", i.getStringExtra("word_detail_id"));
		assertEquals("201", i.getStringExtra("daily_cat_id"));
		assertEquals("Dining", i.getStringExtra("daily_chapter_title"));
		assertEquals("mata ashita;", search(a, "ａｓｈｉｔａ"));
		assertEquals("", search(a, "zzz"));
		a.findViewById(R.id.search_clear_bt).performClick();
		assertEquals("", ((EditText) a.findViewById(R.id.search_query)).getText().toString());
		// Every thread whose class is named SearchThread is joined for up to 2 s and must have
		// ended.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getSimpleName().equals("SearchThread")) {
				t.join(2000);
				assertFalse(t.isAlive()); // each search's thread ends
			}
	}
}
