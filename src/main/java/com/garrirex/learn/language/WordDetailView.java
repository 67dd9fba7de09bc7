/*
 * Shows one sentence card per id in a ViewPager, using the ids the database returns for the
 * category passed in the intent. The pager opens on the id given as word_detail_id. Each page
 * change sets position and reloads the current sentence's fields, optionally playing its audio
 * through MusicService. A voiceplay broadcast can advance to the next card when auto-switch is on.
 * The rate button starts Japanese speech recognition; onActivityResult scores the best match
 * against the romaji by position-wise character matches, stores the score as the level, and plays
 * a feedback sound. A sliding menu holding WordMenuFragment lets the user jump to another id, and
 * ads load only when the network is up and the license check fails.
 */
package com.garrirex.learn.language;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bokay.learn.language.japanese.free.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.garrirex.library.View.NetworkErrorDialog;
import com.garrirex.library.util.AppLogger;
import com.garrirex.library.util.ByteCodec;
import com.garrirex.library.util.CipherUtil;
import com.garrirex.library.util.StorageDirs;
import com.garrirex.ui.prefs.PrefsSettings;
import com.garrirex.util.ApplicationContext;
import com.garrirex.util.DefaultPreferences;
import com.garrirex.util.SentenceProfile;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class WordDetailView extends FragmentActivity implements View.OnClickListener, WordMenuFragment.WordSelectListener {
	public static boolean debugMode = false;
	/**
	 * wordId keeps "1" only when the intent has no extras.
	 */
	private String voiceName, sentenceText, kana, english, wordId = "1";
	private TextView titleView;
	private ViewPager viewPager;
	private LinearLayout titleIconLayout, navLayout;
	private RatingBar levelBar;
	private ImageButton favoriteButton, voicePlayButton, rateLevelButton;
	private Button menuButton;
	/**
	 * position is the index into wordIds shared by the page listener, the auto-switch receiver,
	 * the word menu and loadCurrentWord.
	 */
	private int position = 0, displayMode = 1;
	private SentenceProfile currentSentence;
	private View currentItemView;
	private WordMenuFragment menuFragment;
	private Bundle extras;
	private DefaultPreferences settings;
	private ApplicationContext appContext;
	boolean initialized = false;
	private float rating = 0f;
	private WordPagerAdapter pagerAdapter;
	private ArrayList<String> wordIds = null;
	/**
	 * playVoice sends only while resumed (between onResume and onPause) or speaking (from starting
	 * recognition until the next onResume) is true.
	 */
	private boolean autoPlayAudio = false, autoSwitchCard = false,
			speaking = false, resumed = false;
	private SlidingMenu slidingMenu;
	private String catId;
	/**
	 * When 1, the title reads "Main" and the title icon opens SpeakLanguagePinned before
	 * finishing.
	 */
	private int fromDaily = 0;
	private AdView adView;
	private InterstitialAd interstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.word_detail);
		appContext = (ApplicationContext) getApplicationContext();
		navLayout = (LinearLayout) findViewById(R.id.nav_layout);

		titleIconLayout = (LinearLayout) findViewById(R.id.action_title_icon);
		titleIconLayout.setVisibility(View.VISIBLE);
		titleIconLayout.setOnClickListener(this);
		menuButton = (Button) findViewById(R.id.action_menu);
		menuButton.setOnClickListener(this);

		favoriteButton = (ImageButton) findViewById(R.id.action_favorite);
		favoriteButton.setVisibility(View.GONE);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		settings = new DefaultPreferences(this);
		autoPlayAudio = settings.getBoolean("auto_play_audio");
		titleView = (TextView) findViewById(R.id.action_title_view);
		voicePlayButton = (ImageButton) findViewById(R.id.flashcard_voice_play);
		voicePlayButton.setOnClickListener(this);
		rateLevelButton = (ImageButton) findViewById(R.id.flashcard_rate_level);
		rateLevelButton.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.word_detail_view_pager);
		// Any index reported here becomes position and reloads the word. Index 0 also shows the
		// first-item toast and sets the menu's touch mode to 1; every other index sets it to 0.
		viewPager
				.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int index) {
						position = index;
						loadCurrentWord();
						switch (index) {
						case 0:
							Toast.makeText(WordDetailView.this,
									R.string.word_detail_first_notice,
									Toast.LENGTH_SHORT).show();
							slidingMenu.setTouchModeAbove(1);
							break;
						default:
							slidingMenu.setTouchModeAbove(0);
						}
					}

				});

		slidingMenu = new SlidingMenu(this);
		// Starts in the same mode that onPageSelected sets for index 0.
		slidingMenu.setTouchModeAbove(1);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, 1);
		slidingMenu.setMenu(R.layout.menu_frame);
		menuFragment = new WordMenuFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.menu_frame, menuFragment)
				.commit();

		extras = getIntent().getExtras();
		if (extras != null) {
			wordId = extras.getString("word_detail_id");
			catId = extras.getString("daily_cat_id");
			if (extras.containsKey("daily_intent_from")) {
				fromDaily = extras.getInt("daily_intent_from", 0);
			}
			if (fromDaily == 1) {
				titleView.setText("Main");
			} else {
				titleView.setText(extras.getString("daily_chapter_title"));
			}
		}

		// indexOf gives -1 for an id missing from the list, but loadCurrentWord needs position to
		// be a valid index into wordIds.
		wordIds = appContext.database.getWordIds(catId);
		position = wordIds.indexOf(wordId);
		pagerAdapter = new WordPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		// Loaded directly because moving to the index already shown (0 on a new pager) does not
		// report onPageSelected; for any other index the listener loads the word again.
		loadCurrentWord();
		viewPager.setCurrentItem(position);
		// Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
		// life of the activity, paused or not.
		receiver = new AutoSwitchReceiver();
		registerReceiver(receiver, new IntentFilter(
				"com.garrirex.voiceplay.broadcast"));
		if (settings.isNetworkAvailable()) {
			if (!ApplicationContext.isLicenseValid(settings)) {
				adView = (AdView) findViewById(R.id.adView);
				adView.setVisibility(View.VISIBLE);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
				loadAd();
			}
		}
	}

	public final String getCatId() {
		return catId;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		// Sets the shared prefix used by CipherUtil.decrypt from a string resource, but only when
		// nothing has set it yet.
		if (TextUtils.isEmpty(ApplicationContext.prefix)) {
			ApplicationContext.prefix = ByteCodec.encode(getResources()
					.getString(R.string.word_pingyin2en).getBytes());
		}
		// Clearing speaking here ends the recognition window opened by the rate button.
		speaking = false;
		resumed = true;
		autoPlayAudio = settings.getBoolean("auto_play_audio");
		autoSwitchCard = settings
				.getBoolean("auto_switch_card");
		// When present, an image file under the storage dir named CustomImageView.backgroundFileName
		// replaces the bundled landscape or portrait background.
		File bg = new File(StorageDirs.getDiskCacheDir(this,
				"BokayJapanese").getAbsoluteFile()
				+ File.separator + CustomImageView.backgroundFileName);
		if (bg.exists()) {
			if (Build.VERSION.SDK_INT >= 16) {
				navLayout.setBackground(new BitmapDrawable(getResources(), bg
						.getAbsolutePath()));
			} else {
				navLayout.setBackgroundDrawable(new BitmapDrawable(
						getResources(), bg.getAbsolutePath()));
			}
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Falls back to the bundled landscape image when the display is wider than tall, and
			// to the portrait image otherwise.
			if (dm.widthPixels > dm.heightPixels) {
				navLayout.setBackgroundResource(R.drawable.imageh);
			} else {
				navLayout.setBackgroundResource(R.drawable.images);
			}
		}

		// WordPagerAdapter reads displayMode only when a page is created, so pages already built
		// keep their earlier text.
		displayMode = settings.getDisplayMode();

	}

	/**
	 * sentenceText gets the romaji, and voiceName the key sent to MusicService.
	 */
	public final void loadCurrentWord() {
		wordId = wordIds.get(position);
		currentSentence = appContext.database.getSentence(wordId);
		sentenceText = currentSentence.romaji;
		kana = currentSentence.kana;
		english = currentSentence.english;
		voiceName = currentSentence.voiceName;
		rating = currentSentence.level;
		// Auto-play goes through playVoice, so nothing is sent while the activity is paused.
		if (autoPlayAudio) {
			playVoice(voiceName);
		}
	}

	public final void loadAd() {
		// Create the interstitial.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Shows the interstitial as soon as it finishes loading.
				showAd();
			}

			@Override
			public void onAdFailedToLoad(int arg0) {
				// A failed load builds a new interstitial and requests again straight away.
				loadAd();
			}

			@Override
			public void onAdClosed() {
			}

		});
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	public final void showAd() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			AppLogger.debug("Attachment", "=====z立刻展示=====");
			interstitialAd.show();
		}
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		if (interstitialAd != null) {
			// Once the field is null, a late onAdLoaded from the dropped ad finds nothing in
			// showAd and shows nothing.
			interstitialAd = null;
		}
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only replaces the stored intent; extras are read in onCreate alone, so the cards shown
		// do not change.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	private static void setFavoriteIcon(int favorite, View favoriteButton) {
		if (favorite == 1) {
			favoriteButton.setBackgroundResource(R.drawable.ic_fav);
		} else {
			favoriteButton.setBackgroundResource(R.drawable.ic_favorite);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the recognition request started from the rate button.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Strips punctuation from the stored romaji field itself, and the result stays until
			// the next loadCurrentWord.
			sentenceText = sentenceText.replaceAll(
					"[，。！？、：（）():;,.!-]", "");
			float max = 0;
			for (int i = 0; i < matches.size(); i++) {
				Log.i("WordView", "--=" + matches.get(i));
				// The score is matching characters divided by the longer length; for example,
				// "konnichiwa" against "konnichiha" gives 9/10 = 0.9. Two empty strings give NaN,
				// which never beats max.
				float rate = (float) (1.0 * similarity(matches.get(i),
						sentenceText) / Math.max(
						matches.get(i).length(),
						sentenceText.length()));
				if (rate > max) {
					max = rate;
				}
			}
			// Maps the best score to 0.5..5.5; for example, 0.9 gives 5.0. A "high" result needs a
			// score above 0.8 and a "mid" result above 0.5.
			float finalRating = (float) (5 * (max + 0.1));
			ContentValues values = new ContentValues();
			values.put("level", finalRating);
			appContext.database.updateSentence(values, wordId);
			// This runs before onResume, so playVoice still sends because speaking is true.
			playVoice(finalRating > 4.5 ? "high"
					: (finalRating > 3.0f ? "mid" : "low"));
			// Pages are tagged with their Integer index in instantiateItem, which lets this find
			// the visible page and update its rating bar.
			currentItemView = viewPager.findViewWithTag(Integer
					.valueOf(position));
			if (currentItemView != null) {
				levelBar = (RatingBar) currentItemView
						.findViewById(R.id.flashcard_level1);
				levelBar.setRating(finalRating);
			}
		}
	}

	/**
	 * Counts positions where both strings hold the same character, up to the shorter length; a
	 * null or empty a gives 0, and b must not be null.
	 */
	private static int similarity(String a, String b) {
		int sameNum = 0;
		if (!TextUtils.isEmpty(a)) {
			int len = Math.min(a.length(), b.length());
			for (int i = 0; i < len; i++) {
				if (a.charAt(i) == b.charAt(i)) {
					sameNum++;
				}
			}
		}
		return sameNum;
	}

	private void playVoice(String voiceName) {
		if (resumed || speaking) {
			Intent intent = new Intent();
			intent.setClass(this, MusicService.class);
			intent.setAction("com.garrirex.learn.language.japanese.musicplayer.action.PLAY");
			intent.putExtra("voice_name", voiceName);
			startService(intent);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_favorite:
			try {
				// The tag holds the sentence's favorite value from instantiateItem; 1 becomes 0
				// and any other value becomes 1. Any exception, such as a missing tag, is
				// swallowed.
				int value = Integer.valueOf(view.getTag(R.id.action_favorite)
						.toString());
				Animation animation;
				if (value == 1) {

					value = 0;
					animation = AnimationUtils.loadAnimation(this,
							R.anim.favorite_off);
				} else {
					value = 1;
					animation = AnimationUtils.loadAnimation(this,
							R.anim.favorite_on);
				}
				view.setTag(R.id.action_favorite, value);
				setFavoriteIcon(value, view);
				ContentValues values = new ContentValues();
				values.put("favorite", value);
				// Writes to the current wordId, which is the word on the visible page.
				appContext.database.updateSentence(values, wordId);
				view.startAnimation(animation);
			} catch (Exception e) {
			}
			break;
		case R.id.action_menu:
			startActivity(new Intent(this, PrefsSettings.class));
			break;
		case R.id.action_title_icon:
			if (fromDaily == 1) {
				Intent intent = new Intent(this, SpeakLanguagePinned.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
			// The activity finishes whether or not it came from the daily flow.
			finish();
			break;
		case R.id.content_share_word:
			// The tag was built in instantiateItem: the translation, a newline, the romaji, then a
			// store link.
			String content = view.getTag(R.id.content_share_word).toString();
			try {
				if (!TextUtils.isEmpty(content)) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(
							Intent.EXTRA_SUBJECT,
							getResources().getString(R.string.app_name));
					intent.putExtra(Intent.EXTRA_TEXT, content);
					startActivity(Intent.createChooser(intent,
							"Please select the application for sharing."));
					// 提示已经复制到剪切板中
					Toast.makeText(this, getString(R.string.app_sentence_copy),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}

			break;
		case R.id.flashcard_voice_play:
			playVoice(voiceName);
			break;
		case R.id.flashcard_rate_level:
			if (settings.isNetworkAvailable()) {
				try {
					// Set before launching, so the auto-switch receiver holds still and playVoice
					// keeps working while the recognizer covers this activity.
					speaking = true;
					Intent intent = new Intent(
							RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
							Locale.JAPAN.toString());
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT, sentenceText
							+ "\n" + english);
					startActivityForResult(intent, 0);
				} catch (ActivityNotFoundException e) {
					try {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://market.android.com/details?id=com.google.android.voicesearch"));
						startActivity(marketIntent);

					} catch (Exception e1) {
					}
				}
			} else {
				ArrayList<Integer> errorList = new ArrayList<Integer>();
				errorList.add(0, 0);
				errorList.add(1);
				errorList.add(99);
				new NetworkErrorDialog(this, getResources().getString(
						R.string.app_check_the_network_set), errorList).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open sliding menu first and only leaves the activity when the menu is
		// shut.
		if (slidingMenu != null && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (slidingMenu != null) {
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.showContent();
				} else {
					slidingMenu.showMenu();
				}
			}
			// The menu key toggles the sliding menu and is always consumed.
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}

	}

	final class AutoSwitchReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Advances only when auto-switch is on, no recognition is pending, the last item is
			// not showing, and the sliding menu is closed.
			if (autoSwitchCard && !speaking) {
				if (position < wordIds.size() - 1) {
					if (!slidingMenu.isMenuShowing()) {
						// Moves to the next page 600 ms later, without holding the UI thread.
						viewPager.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Reads position when the runnable runs; setCurrentItem then fires
								// onPageSelected, which reloads the word.
								position++;
								viewPager.setCurrentItem(position);
							}
						}, 600);

					}
				}
			}
		}
	}

	private AutoSwitchReceiver receiver;

	/**
	 * Builds each page from scratch out of the database; its fields are overwritten on every
	 * instantiateItem call, so they hold only the last page built.
	 */
	private final class WordPagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		private String sentenceText;
		private String translation;
		private SentenceProfile profile;
		private String currentId;

		public WordPagerAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public final int getCount() {
			return wordIds.size();
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			// Each page's view is also the key object returned by instantiateItem.
			return view == object;
		}

		@Override
		public final void destroyItem(ViewGroup container,
				int position, Object object) {
			Log.i("WordView", "destroyItem position=" + position);
			container.removeView((ViewGroup) object);
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			PagerItemHolder holder = new PagerItemHolder();
			View view = inflater.inflate(R.layout.word_detail_item, null);
			holder.zhText = (TextView) view
					.findViewById(R.id.flashcard_zhText1);
			holder.enText = (TextView) view
					.findViewById(R.id.flashcard_enText1);
			holder.pinyinText = (TextView) view
					.findViewById(R.id.flashcard_pinyin1);
			holder.levelBar = (RatingBar) view
					.findViewById(R.id.flashcard_level1);
			holder.shareButton = (Button) view
					.findViewById(R.id.content_share_word);
			holder.shareButton.setOnClickListener(WordDetailView.this);
			holder.favoriteButton = (ImageButton) view
					.findViewById(R.id.action_favorite);
			holder.favoriteButton.setOnClickListener(WordDetailView.this);
			currentId = wordIds.get(position);
			profile = appContext.database.getSentence(currentId);
			// Modes 1 and 2 show the note, and mode 2 also passes it through CipherUtil.convert;
			// any other mode shows the kana.
			if (displayMode == 2 || displayMode == 1) {
				translation = profile.note;
				if (displayMode == 2) {
					translation = CipherUtil.convert(translation);
				}
			} else {
				translation = profile.kana;
			}
			sentenceText = profile.romaji;
			holder.zhText.setText(sentenceText);
			holder.enText.setText(translation);
			holder.pinyinText.setText(profile.english);
			holder.levelBar.setRating(profile.level);
			setFavoriteIcon(profile.favorite, holder.favoriteButton);
			holder.favoriteButton.setTag(R.id.action_favorite,
					profile.favorite);
			// onActivityResult finds this page again by this Integer index.
			view.setTag(position);
			sentenceText = translation + "\n" + sentenceText;
			sentenceText += " \n \n http://play.google.com/store/apps/details?id="
					+ settings.getString("spokenjapaneselite");
			holder.shareButton.setTag(R.id.content_share_word, sentenceText);
			container.addView(view);
			return view;
		}
	}

	private static final class PagerItemHolder {
		TextView zhText;
		TextView enText;
		TextView pinyinText;
		RatingBar levelBar;
		Button shareButton;
		ImageButton favoriteButton;
	}

	@Override
	public final void onWordSelected(String wordId) {
		if (slidingMenu != null && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		}
		// setCurrentItem fires onPageSelected, which reloads the word; choosing the page already
		// shown reports nothing, so the current fields stay as they are.
		position = wordIds.indexOf(wordId);
		viewPager.setCurrentItem(position);
	}

}
