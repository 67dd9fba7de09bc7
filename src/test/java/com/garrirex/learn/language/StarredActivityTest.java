/*
 * Checks the favourites screen, reached from the start screen's favourite button after sentences
 * 2, 3 and 8 are starred through the application's database. star() writes the favourite flag to
 * each given id. open() stars those three and builds the activity from the started intent. The
 * tests then read rows, section headers and the list's pinned header.
 */
package com.garrirex.learn.language;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.bokay.learn.language.japanese.free.R;
import com.garrirex.library.HeadView.PinnedHeaderListView;
import com.garrirex.library.View.ThemeListItemView;
import com.garrirex.util.ApplicationContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StarredActivityTest {
	private void star(int f, String... ids) {
		ContentValues v = new ContentValues();
		v.put("favorite", f);
		for (String id : ids)
			((ApplicationContext) RuntimeEnvironment.getApplication()).database.updateSentence(v, id);
	}

	private ActivityController<StarredActivity> open() {
		// Sentences 2 and 3 belong to the first chapter and 8 to the third. That gives two
		// sections: rows 0 and 1 under the first title and row 2 under the third.
		star(1, "2", "3", "8");
		SpeakLanguagePinned s = Robolectric.buildActivity(SpeakLanguagePinned.class).setup().get();
		s.findViewById(R.id.action_favorite).performClick();
		return Robolectric.buildActivity(StarredActivity.class, shadowOf(s).getNextStartedActivity()).setup();
	}

	// starred romaji under chapter titles; a tap opens the card
	@Test
	public void favourites() {
		StarredActivity a = open().get();
		PinnedHeaderListView l = (PinnedHeaderListView) a.findViewById(android.R.id.list);
		String[] t = { "ogenki desu ka", "mata ashita", "kippu o ichimai kudasai" }, h = { "Greetings", null, "Travel" };
		assertEquals(3, l.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			ThemeListItemView r = (ThemeListItemView) l.getAdapter().getView(i, null, l);
			assertEquals(t[i], r.getTitleView().getText().toString());
			TextView sec = (TextView) r.getChildAt(0);
			// A row's first child is its section header, visible only on the first row of a
			// section, so row 1 shows none.
			assertEquals(h[i] != null, sec.getVisibility() == View.VISIBLE);
			if (h[i] != null)
				assertEquals(h[i], sec.getText().toString());
		}
		// Position 2 is sentence 8, whose card opens with its chapter id, title and a star flag of
		// 1.
		l.performItemClick(null, 2, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WordDetailView.class.getName(), i.getComponent().getClassName());
		assertEquals("8", i.getStringExtra("word_detail_id"));
		assertEquals("301", i.getStringExtra("daily_cat_id"));
		assertEquals("Travel", i.getStringExtra("daily_chapter_title"));
		assertEquals(1, i.getIntExtra("daily_sentence_star", 0));
	}

	// header states, section lookups and the pinned header's text
	@Test
	public void pinnedHeader() {
		ActivityController<StarredActivity> c = open();
		PinnedHeaderListView l = (PinnedHeaderListView) c.get().findViewById(android.R.id.list);
		AlphabeticalAdapter ad = (AlphabeticalAdapter) l.getAdapter();
		assertArrayEquals(new int[] { 1, 2, 1 }, new int[] { ad.getPinnedHeaderState(0), ad.getPinnedHeaderState(1), ad.getPinnedHeaderState(2) });
		// Section 1 begins at position 2. Section 2 does not exist and gives -1.
		assertEquals(2, ad.getPositionForSection(1));
		assertEquals(-1, ad.getPositionForSection(2));
		assertEquals(0, ad.getSectionForPosition(1));
		assertEquals(1, ad.getSectionForPosition(2));
		// The header view is read by reflection. configureHeaderView sets its text from the
		// section of the given position, so 2 gives the third chapter's title and 1 the first's.
		View hv = ReflectionHelpers.getField(l, "mHeaderView");
		TextView ht = (TextView) hv.findViewById(R.id.header_text);
		l.configureHeaderView(2, "");
		assertEquals("Travel", ht.getText().toString());
		l.configureHeaderView(1, "");
		assertEquals("Greetings", ht.getText().toString());
		assertEquals(View.VISIBLE, hv.getVisibility());
		// After all three are unstarred and the activity cycled, the adapter is read again.
		// Position 0 then gives state 0 and the header is hidden.
		star(0, "2", "3", "8");
		c.pause().resume();
		ad = (AlphabeticalAdapter) l.getAdapter();
		assertEquals(0, ad.getPinnedHeaderState(0));
		l.configureHeaderView(0, "");
		assertEquals(View.GONE, hv.getVisibility());
	}
}
