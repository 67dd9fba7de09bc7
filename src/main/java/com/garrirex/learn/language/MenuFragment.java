/*
 * Shows the chapter titles as a plain list and, on a tap, tells the host activity which chapter
 * was chosen.
 */
package com.garrirex.learn.language;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bokay.learn.language.japanese.free.R;

/**
 * Lists the chapters of R.array.cate0. Chapter i (0-based) has the id (i + 1) * 100 + 1.
 */
public class MenuFragment extends ListFragment {

	public interface OnChapterSelectedListener {
		void onChapterSelected(String catId, String chapterTitle);
	}

	/**
	 * Kept so that a click can pass on the same title the row shows.
	 */
	private String[] chapterTitles;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		chapterTitles = getResources().getStringArray(R.array.cate0);
		setListAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, chapterTitles));
	}

	/**
	 * The host activity must implement OnChapterSelectedListener or this cast throws; position 2
	 * sends id "301" with the third title.
	 */
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		((OnChapterSelectedListener) getActivity()).onChapterSelected(
				String.valueOf((position + 1) * 100 + 1), chapterTitles[position]);
	}
}
