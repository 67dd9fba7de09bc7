/*
 * Builds the favourites screen from the starred rows of the sentence table, grouped into chapter
 * sections under a pinned header. onCreate sets up the action bar and the list. onResume rebuilds
 * the row texts, the section titles and the section start positions, plus two parallel lists of
 * sentence ids and chapter ids whose indexes match the list positions. onItemClick reads those
 * parallel lists to open WordDetailView on the tapped sentence.
 */
package com.garrirex.learn.language;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bokay.learn.language.japanese.free.R;
import com.garrirex.library.HeadView.PinnedHeaderListView;
import com.garrirex.library.util.CipherUtil;
import com.garrirex.ui.prefs.PrefsSettings;
import com.garrirex.util.ApplicationContext;

import java.util.ArrayList;

/**
 * The starred sentences, in sections named after their chapters. A tap opens the sentence's card.
 */
public class StarredActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static class HeaderViewHolder {
		public TextView headerText;
		public ColorStateList textColors;
		public Drawable background;
	}

	private PinnedHeaderListView list;
	private String[] chapterTitles;
	/**
	 * Holds one sentence id per row, in list order; it is cleared and refilled together with
	 * catIds on each resume.
	 */
	private ArrayList<String> ids = new ArrayList<String>();
	private ArrayList<Integer> catIds = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.starred_activity);
		findViewById(R.id.action_title_icon).setOnClickListener(this);
		findViewById(R.id.action_favorite).setVisibility(View.GONE);
		findViewById(R.id.action_menu).setOnClickListener(this);
		((TextView) findViewById(R.id.action_title_view)).setText("Favourites");
		chapterTitles = getResources().getStringArray(R.array.cate0);

		list = (PinnedHeaderListView) findViewById(android.R.id.list);
		list.setOnItemClickListener(this);
		list.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.pinned_header, list, false));
	}

	/**
	 * Reloads the rows, since a card opened from here may change a star.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ArrayList<String> rows = new ArrayList<String>();
		ArrayList<String> sectionList = new ArrayList<String>();
		ArrayList<Integer> positionList = new ArrayList<Integer>();
		ids.clear();
		catIds.clear();
		Cursor cursor = ((ApplicationContext) getApplicationContext()).database.queryFavorites();
		while (cursor.moveToNext()) {
			int catId = cursor.getInt(1);
			// Integer division maps a chapter id back to its title index, e.g. 301 / 100 - 1 = 2,
			// the third title, matching MenuFragment's numbering.
			String title = chapterTitles[catId / 100 - 1];
			// A new section starts whenever the title changes, which groups rows correctly only
			// because queryFavorites orders by catid; chapters 101, 101, 201 give two sections
			// starting at positions 0 and 2.
			if (sectionList.isEmpty() || !sectionList.get(sectionList.size() - 1).equals(title)) {
				sectionList.add(title);
				positionList.add(rows.size());
			}
			// Column 5, the column AppDatabase reads as romaji, supplies the row text after
			// deciphering.
			rows.add(new String(CipherUtil.decrypt(cursor.getBlob(5), ApplicationContext.prefix)));
			ids.add(cursor.getString(0));
			catIds.add(catId);
		}
		cursor.close();
		// The adapter takes plain arrays, so both lists are copied out.
		String[] sections = sectionList.toArray(new String[sectionList.size()]);
		int[] positions = new int[positionList.size()];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = positionList.get(i);
		}
		AlphabeticalAdapter adapter = new AlphabeticalAdapter(this, rows, sections, positions);
		list.setAdapter(adapter);
		adapter.setSections(sections, positions);
		// The adapter also serves as the list's scroll listener.
		list.setOnScrollListener(adapter);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_title_icon:
			finish();
			break;
		case R.id.action_menu:
			startActivity(new Intent(this, PrefsSettings.class));
			break;
		default:
			break;
		}
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		int catId = catIds.get(position);
		Intent intent = new Intent(this, WordDetailView.class);
		intent.putExtra("word_detail_id", ids.get(position));
		intent.putExtra("daily_cat_id", String.valueOf(catId));
		intent.putExtra("daily_chapter_title", chapterTitles[catId / 100 - 1]);
		// Every row here is starred, so the card is told that its star is set.
		intent.putExtra("daily_sentence_star", 1);
		startActivity(intent);
	}
}
