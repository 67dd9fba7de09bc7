/*
 * Shows the sentences of one chapter, identified by catId, as a list read from the app database,
 * with a sliding side menu for switching chapters and an ad banner for unlicensed users. The
 * chapter comes from the launching intent's extras, from saved instance state, or from
 * MenuFragment through onChapterSelected, and loadSentences re-queries the database for it on
 * every onResume. onResume also fills the shared ApplicationContext.prefix key and refreshes
 * displayMode before the list can be used. A long press later decrypts row columns with that key
 * and copies or shares them. A tap opens WordDetailView.
 */
package com.garrirex.learn.language;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bokay.learn.language.japanese.free.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garrirex.library.View.NetworkErrorDialog;
import com.garrirex.library.util.AppLogger;
import com.garrirex.library.util.ByteCodec;
import com.garrirex.library.util.CipherUtil;
import com.garrirex.library.util.StorageDirs;
import com.garrirex.ui.prefs.PrefsSettings;
import com.garrirex.util.ApplicationContext;
import com.garrirex.util.DefaultPreferences;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;

public class DailyChapter extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MenuFragment.OnChapterSelectedListener {

	/**
	 * Application object whose database field supplies the sentence cursor in loadSentences.
	 */
	private ApplicationContext appContext;
	private SentenceListAdapter sentenceAdapter = null;
	private DefaultPreferences prefsHelper = null;
	private String chapterTitle;
	/**
	 * Category id passed to the sentence query and parsed as an int in onItemClick, so it must
	 * hold digits; a missing or empty extra falls back to "1".
	 */
	private String catId = null;
	
	private LinearLayout navLayout = null;
    private LinearLayout titleIconLayout = null;
    private Button menuButton = null;
    private ImageButton favoriteButton = null;
    private MenuFragment menuFragment;
    private SlidingMenu slidingMenu;
    
    private AdView adView = null;
    private TextView titleView;
    
    private String logTag = "DailyChapter";
    /**
     * Display mode read from the preferences.
     */
    private int displayMode = 1;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Makes the volume keys adjust the music stream, which is the stream MusicService plays
        // voices on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.daily_chapter);
        appContext = (ApplicationContext) getApplicationContext();
        prefsHelper = new DefaultPreferences(this);
        navLayout = (LinearLayout)findViewById(R.id.nav_layout);
        titleIconLayout = (LinearLayout)findViewById(R.id.action_title_icon);
        titleIconLayout.setVisibility(View.VISIBLE);
        titleIconLayout.setOnClickListener(this);
        favoriteButton = (ImageButton)findViewById(R.id.action_favorite);
        favoriteButton.setOnClickListener(this);
        menuButton = (Button)findViewById(R.id.action_menu);
        menuButton.setOnClickListener(this);
        
        titleView = (TextView)findViewById(R.id.action_title_view);
        // Without extras, chapterTitle stays null, so the title view is set to null text and catId
        // takes the default below.
        Bundle extras = getIntent().getExtras();
		if(extras != null) {
			catId = extras.getString("daily_cat_id");
			chapterTitle = extras.getString("daily_chapter_title");
		}
		titleView.setText(chapterTitle);
        if(TextUtils.isEmpty(catId)) {
        	catId = String.valueOf(1);
        }

        // configure the SlidingMenu
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setTouchModeAbove(1);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, 1);
        slidingMenu.setMenu(R.layout.menu_frame);
        menuFragment = new MenuFragment();
        // The fragment fills the menu frame and reports chapter picks back through
        // onChapterSelected.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.menu_frame, menuFragment).commit();
        
        // initialize the history list
        try {
        	ListView view = (ListView) findViewById(android.R.id.list);
	        // The adapter is created here with no cursor; the first data arrives from
	        // loadSentences in onResume.
	        sentenceAdapter = new SentenceListAdapter(this);
	        
	        view.setAdapter(sentenceAdapter);
	        view.setOnItemClickListener(this);
	        view.setOnItemLongClickListener(this);
	        view.setFastScrollEnabled(true);
	        // The list does not keep its own saved state, since it is rebuilt from a fresh cursor
	        // on every resume.
	        view.setSaveEnabled(false);
	        
	         // ads
            if (!isLicensed() && prefsHelper.isNetworkAvailable()) {
                adView = (AdView)findViewById(R.id.adView);
                adView.setVisibility(View.VISIBLE);
                adView.loadAd(new AdRequest.Builder().build());
            }
        }catch(Exception e) {
        	
        }
    }
    
    @SuppressLint("NewApi")
	@Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
        	adView.resume();
        }
        // The static key is encoded from a string resource once per process, and every later
        // activity reuses it; onItemLongClick needs it for CipherUtil.decrypt.
        if(TextUtils.isEmpty(ApplicationContext.prefix)) {
        	ApplicationContext.prefix = 
        			ByteCodec.encode(this.getResources().getString(R.string.word_pingyin2en).getBytes());
        }
        // Re-read on each resume so that a mode changed in PrefsSettings applies when the user
        // returns.
        displayMode = prefsHelper.getDisplayMode();
        
        // A custom background saved in the disk cache takes priority. Without it, a 1920x1080
        // display (width greater) gets imageh, while a 1080x1920 or a square display gets images.
        File bgfile = new File(StorageDirs.getDiskCacheDir(this,
				"BokayJapanese").getAbsoluteFile()
				+ File.separator + CustomImageView.backgroundFileName);
		if (bgfile.exists()) {
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				navLayout.setBackground(new BitmapDrawable(this.getResources(),
						bgfile.getAbsolutePath()));
			} else {
				navLayout.setBackgroundDrawable(new BitmapDrawable(this.getResources(),
						bgfile.getAbsolutePath()));
			}
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			if (metrics.widthPixels > metrics.heightPixels) {
				navLayout.setBackgroundResource(R.drawable.imageh);
			} else {
				navLayout.setBackgroundResource(R.drawable.images);
			}
		}
        
        loadSentences();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the current chapter, including one picked from the menu after launch, so a
        // recreated activity shows that chapter rather than the one in the original intent.
        savedInstanceState.putString("daily_cat_id", catId);
        savedInstanceState.putString("daily_chapter_title", chapterTitle);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
        // Both keys are required; a bundle holding only one of them leaves the fields untouched.
        if (state != null && state.containsKey("daily_cat_id") && state.containsKey("daily_chapter_title"))
        {
            catId = state.getString("daily_cat_id");
            chapterTitle = state.getString("daily_chapter_title");
            titleView.setText(chapterTitle);
        }
    }
    
    /**
     * Builds a fixed key text, encodes it with ByteCodec, and uses the result as a preference
     * name. The stored value is decoded as UTF-8 and counts as a licence only if it contains the
     * product marker. Any exception thrown along the way leaves the result false.
     */
    private boolean isLicensed() {
    	boolean licensed = false;
    	try {
    		String licenceData = "bokayjapanese" + "000".substring(0, 3 - "0".length()) + "0";
        	licenceData = ByteCodec.encode(licenceData.getBytes());
	    	licenceData = prefsHelper.getString(licenceData);
	    	licenceData = new String(ByteCodec.decode(licenceData), "UTF-8");
	    	if(!TextUtils.isEmpty(licenceData)
	    			&& licenceData.contains("bokayjapanese")) {
	    		licensed = true;
	    	}
    	}catch(Exception e) {	
    	}
    	return licensed;
    }
    
    @Override
    protected void onPause() 
    {
        // The ad is paused before the activity's own pause so it stops its work while hidden.
        if (adView != null) {
        	adView.pause();
        }
        super.onPause();
    }
    
    /** 
     * Called when the activity is becoming visible to the user. 
     */ 
    @Override 
    protected void onStart() { 
        super.onStart(); 
    } 

    /** 
     * Called when the activity is no longer visible to the user, because 
     * another activity has been resumed and is covering this one. This 
     * may happen either because a new activity is being started, an existing 
     * one is being brought in front of this one, or this one is being 
     * destroyed. 
     */ 
    @Override 
    protected void onStop() { 
        super.onStop(); 
    } 

    /** 
     * Called before the activity is destroyed --- either temporarily by the 
     * system to save space or  permanently because someone called
     * #finish}. 
     */ 
    @Override 
    protected void onDestroy() { 
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy(); 
    } 

    /**
     * The title icon closes this screen, the menu button opens settings, and the favorite button
     * opens the starred list.
     */
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.action_title_icon: 
                finish();
                break;
            case R.id.action_menu: 
                intent = new Intent(this, PrefsSettings.class);
                startActivity(intent);
                break;
            case R.id.action_favorite: 
            	intent = new Intent(this, StarredActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    
    
    private void loadSentences()
    {
        // The adapter is marked as loading before the new cursor replaces the old one.
        sentenceAdapter.markLoading();
        Cursor historyCursor = appContext.database.querySentences(catId);
        AppLogger.debug(logTag, "historyCursor.getCount()=" + historyCursor.getCount());
        sentenceAdapter.changeCursor(historyCursor);
    }
    
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// Integer.valueOf throws on a non-numeric catId. When the gate applies and there is no
		// network, a NetworkErrorDialog gets the type list 0, 1, 99. When the gate applies and
		// there is network, the tap does nothing.
		boolean licensed = isLicensed();
		int catIndex = Integer.valueOf(catId).intValue();
		if(catIndex % 100 >= 300 && !licensed) {
			if(!prefsHelper.isNetworkAvailable()) {
				ArrayList<Integer> types = new ArrayList<Integer>();
				types.add(0, Integer.valueOf(0));
				types.add(Integer.valueOf(1));
				types.add(Integer.valueOf(99));
				new NetworkErrorDialog(this, 
						this.getResources().getString(R.string.app_check_the_network_set), 
						types)
					.show();
			}
		}else {
			// The adapter returns its cursor moved to the tapped row. Column 0 is sent as the
			// detail id and column 6 as the star flag, together with the current chapter, so the
			// detail screen can return to it.
			Cursor cursor = (Cursor)sentenceAdapter.getItem(position);
			Intent intent;
			intent = new Intent(this, WordDetailView.class);
			intent.putExtra("word_detail_id", cursor.getString(0));
			intent.putExtra("daily_cat_id", catId);
			intent.putExtra("daily_chapter_title", chapterTitle);
			intent.putExtra("daily_sentence_star", cursor.getInt(6));
			startActivity(intent);
		}
	}
	
	/**
	 * Column 5 is always the second line of the copied text. The first line depends on
	 * displayMode. Modes 1 and 2 use column 3, and mode 2 also passes it through
	 * CipherUtil.convert. Any other mode uses column 2.
	 */
	@SuppressLint("NewApi")
	@Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		Cursor cursor = (Cursor)sentenceAdapter.getItem(position);
		// Relies on ApplicationContext.prefix having been set in onResume. Example: in mode 2 the
		// copied text is convert(decrypt(column 3)), a newline, then decrypt(column 5).
		String text1 = new String(CipherUtil.decrypt(cursor.getBlob(5), ApplicationContext.prefix));
		String text2 = null;
		if(displayMode != 2 && displayMode != 1) {
			text2 = new String(CipherUtil.decrypt(cursor.getBlob(2), ApplicationContext.prefix));
		} else {
			String temp = new String(CipherUtil.decrypt(cursor.getBlob(3), ApplicationContext.prefix));
			if(displayMode == 2) {
				text2 = CipherUtil.convert(temp);
			}else {
				text2 = temp;
			}
		}
		String copyText = text2 + "\n" + text1;
		// Appends two blank lines and a store page address whose app id is read from preferences.
		copyText += " \n \n http://play.google.com/store/apps/details?id=" + prefsHelper.getString("spokenjapaneselite");
		// Before API 11 only the android.text clipboard exists, so newer devices use the content
		// clipboard with a labelled ClipData.
		if (Build.VERSION.SDK_INT < 11) {
	    	ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	    	// 设置内容到粘贴板
	    	clipboardManager.setText(copyText);
		} else {
			android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	    	// 设置内容到粘贴板
	    	android.content.ClipData clipdata = android.content.ClipData.newPlainText("Speak Chinese", copyText);
	    	clipboardManager.setPrimaryClip(clipdata);
		}
		
		// The same text also goes to a share chooser, so a long press both copies and offers
		// sharing.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, copyText);
		startActivity(Intent.createChooser(intent, "Please select the application for sharing."));
		
		Toast.makeText(this, R.string.app_sentence_copy, Toast.LENGTH_SHORT).show();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;
        // The menu key toggles the sliding menu and is always reported as handled, even when no
        // menu exists. All other keys go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: // 菜单键
                if (slidingMenu != null) {
            		if(slidingMenu.isMenuShowing()){
                		slidingMenu.showContent();
                	}else {
                		slidingMenu.showMenu();
                	}
                }
                result = true;
                break;
            default:
            	result = super.onKeyDown(keyCode, event);
            	break;
        }
        return result;
    }
	
	@Override
    public void onBackPressed() {
        // Back first closes an open side menu and leaves the activity only when the menu is
        // already closed.
        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        } else {
            super.onBackPressed();
        }
    }

	@Override
	public final void onChapterSelected(String catId, String chapterTitle) {
		// The menu closes before the reload so the user sees the new list. The new chapter is kept
		// in the fields, so the next onSaveInstanceState stores it.
		if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        }
		this.catId = catId;
		this.chapterTitle = chapterTitle;
		titleView.setText(chapterTitle);
		loadSentences();
	}

}
