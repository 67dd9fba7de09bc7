/*
 * Displays a local HTML page bundled in the app's assets, either the help page or the about page.
 * The integer extra "http_url" chooses between them: 1 selects help, and any other value,
 * including a missing extra, selects about. A language prefix string resource selects the
 * localized file. The title bar buttons work as in the other screens: close, open settings or open
 * the starred list.
 */
package com.garrirex.learn.language;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokay.learn.language.japanese.free.R;
import com.garrirex.ui.prefs.PrefsSettings;

public class HttpWebView extends Activity implements View.OnClickListener {

	
	private LinearLayout titleIconLayout = null;
    private Button menuButton = null;
    private ImageButton favoriteButton = null;
    private WebView webView;
    
    private LinearLayout navLayout = null;
    private TextView titleView;
    
    /**
     * url type, 1.help information, otherwise about information
     */
    private int urlType;
    private String url;
    private int titleRes;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.http_web);
        
        navLayout = (LinearLayout)findViewById(R.id.nav_layout);
        titleIconLayout = (LinearLayout)findViewById(R.id.action_title_icon);
        titleIconLayout.setVisibility(View.VISIBLE);
        titleIconLayout.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.action_title_view);
        favoriteButton = (ImageButton)findViewById(R.id.action_favorite);
        favoriteButton.setOnClickListener(this);
        menuButton = (Button)findViewById(R.id.action_menu);
        menuButton.setOnClickListener(this);
        webView = (WebView)findViewById(R.id.webview);
        // JavaScript is enabled for the bundled page shown in this view.
        webView.getSettings().setJavaScriptEnabled(true);
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// Without extras, urlType keeps its default 0, so the about page is shown.
			urlType = extras.getInt("http_url");
		}
		if(urlType == 1) {
			// For example, a language_prefix of "en" loads doc/default/help_info_en.htm from the
			// assets.
			url = "file:///android_asset/doc/default/help_info_" + getString(R.string.language_prefix) + ".htm";
			titleRes = R.string.settings_feedbackui_title;
		}else {
			url = "file:///android_asset/doc/default/about_info_" + getString(R.string.language_prefix) + ".htm";
			titleRes = R.string.settings_about;
		}
		titleView.setText(titleRes);
        webView.loadUrl(url);
    }
    
    @SuppressLint("NewApi")
	@Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onNewIntent (Intent intent) {
    	super.onNewIntent (intent);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_title_icon: 
                finish();
                break;
            case R.id.action_menu: 
                Intent intent = new Intent(this, PrefsSettings.class);
                startActivity(intent);
                break;
            case R.id.action_favorite: 
            	// Reuses the intent variable declared in the earlier case, because a variable
            	// declared in a switch case stays in scope for the whole switch body.
            	intent = new Intent(this, StarredActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
