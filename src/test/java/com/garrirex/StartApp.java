/*
 * setup drives the launcher activity through create, start and resume, so the chapter fragment's
 * list exists by the time its title and rows are printed.
 */
package com.garrirex;

import android.widget.ListView;
import android.widget.TextView;

import com.bokay.learn.language.japanese.free.R;
import com.garrirex.learn.language.SpeakLanguagePinned;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start command: launches the manifest's launcher activity on Robolectric and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		SpeakLanguagePinned start = Robolectric.buildActivity(SpeakLanguagePinned.class).setup().get();
		System.out.println(((TextView) start.findViewById(R.id.action_title_view)).getText());
		// The chapter list is the MenuFragment's ListView inside chapter_frame.
		ListView chapters = (ListView) start.findViewById(R.id.chapter_frame).findViewById(android.R.id.list);
		for (int i = 0; i < chapters.getAdapter().getCount(); i++) {
			System.out.println("  " + chapters.getAdapter().getItem(i));
		}
	}
}
