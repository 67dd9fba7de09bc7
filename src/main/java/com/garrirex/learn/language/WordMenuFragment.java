/*
 * Fills the word menu from the sentences of the host WordDetailView's chapter and reports a tapped
 * sentence's id back to the host.
 */
package com.garrirex.learn.language;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.garrirex.util.ApplicationContext;

/**
 * Lists the sentences of the WordDetailView's chapter; a tap shows that sentence's card.
 */
public class WordMenuFragment extends ListFragment {

	public interface WordSelectListener {
		void onWordSelected(String wordId);
	}

	private SentenceListAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a WordDetailView, which supplies the chapter id, and must also
		// implement WordSelectListener for clicks.
		ApplicationContext appContext = (ApplicationContext) getActivity().getApplicationContext();
		adapter = new SentenceListAdapter(getActivity());
		adapter.changeCursor(appContext.database.querySentences(((WordDetailView) getActivity()).getCatId()));
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// The item is read as a cursor on the tapped row, and its column 0 is the sentence id.
		Cursor cursor = (Cursor) adapter.getItem(position);
		((WordSelectListener) getActivity()).onWordSelected(cursor.getString(0));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Passing a null cursor lets go of the query cursor once the list view is destroyed.
		adapter.changeCursor(null);
	}
}
