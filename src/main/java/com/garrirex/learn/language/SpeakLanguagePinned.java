/*
 * Builds the start screen: an action bar, the chapter list fragment, and a sliding menu holding
 * the search fragment, which also runs billing. onCreate does the first-start setup and the
 * old-database migration before any fragment is added. onStart flushes the fragment transactions
 * so the search fragment is ready before startBilling, and onDestroy stops billing before the
 * activity is torn down. Chapter taps arrive through onChapterSelected and open DailyChapter with
 * the chapter id and title as extras.
 */
package com.garrirex.learn.language;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bokay.learn.language.japanese.free.R;
import com.garrirex.ui.prefs.PrefsSettings;
import com.garrirex.util.ApplicationContext;
import com.garrirex.util.DefaultPreferences;
import com.garrirex.util.SentenceBackup;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * The start screen: the chapter list, with the search in the sliding menu. The first start
 * stores the default preferences; a database left by the older app has its favourites and
 * levels carried over and is then deleted.
 */
public class SpeakLanguagePinned extends FragmentActivity implements View.OnClickListener, MenuFragment.OnChapterSelectedListener {

	private SlidingMenu slidingMenu;
	private SearchMenuFragment searchFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.speak_language_pinned);
		findViewById(R.id.action_title_icon).setOnClickListener(this);
		findViewById(R.id.action_favorite).setOnClickListener(this);
		findViewById(R.id.action_menu).setOnClickListener(this);
		((TextView) findViewById(R.id.action_title_view)).setText(R.string.app_name);

		DefaultPreferences prefs = new DefaultPreferences(this);
		// Defaults are applied only while the store reports that it is not ready.
		if (!prefs.isReady()) {
			prefs.applyDefaults();
		}
		// The steps must run in this order: the old data is exported before the database is opened
		// and imported, and the file is deleted only after the import.
		if (getDatabasePath("learnjalitebg.jpg").exists()) {
			SentenceBackup backup = new SentenceBackup(this, (ApplicationContext) getApplicationContext());
			backup.exportSentences();
			backup.ensureDatabaseOpen();
			backup.importSentences();
			backup.deleteDatabaseFile();
			backup.clearReferences();
		}

		// On recreation the fragment manager restores the chapter fragment itself, so adding it
		// again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.chapter_frame, new MenuFragment()).commit();
		}

		slidingMenu = new SlidingMenu(this);
		slidingMenu.setTouchModeAbove(1);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, 1);
		// setMenu must come before the transaction below, since it supplies the layout that holds
		// menu_frame.
		slidingMenu.setMenu(R.layout.menu_frame);
		searchFragment = new SearchMenuFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.menu_frame, searchFragment).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The search fragment's onActivityCreated has run once the transaction is executed.
		getSupportFragmentManager().executePendingTransactions();
		searchFragment.startBilling();
	}

	@Override
	protected void onDestroy() {
		// Billing is stopped while the fragment still exists, before super.onDestroy destroys the
		// activity's fragments.
		searchFragment.stopBilling();
		super.onDestroy();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_title_icon:
			// The title icon closes the start screen instead of navigating up.
			finish();
			break;
		case R.id.action_favorite:
			startActivity(new Intent(this, StarredActivity.class));
			break;
		case R.id.action_menu:
			startActivity(new Intent(this, PrefsSettings.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onChapterSelected(String catId, String chapterTitle) {
		Intent intent = new Intent(this, DailyChapter.class);
		intent.putExtra("daily_cat_id", catId);
		intent.putExtra("daily_chapter_title", chapterTitle);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key toggles the sliding menu and is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (slidingMenu.isMenuShowing()) {
				slidingMenu.showContent();
			} else {
				slidingMenu.showMenu();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open sliding menu; only a second press leaves the activity.
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} else {
			super.onBackPressed();
		}
	}
}
