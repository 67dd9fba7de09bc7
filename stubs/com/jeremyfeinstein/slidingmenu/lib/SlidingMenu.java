// Stand-in for the SlidingMenu library: a menu panel laid over the activity's content.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {
	private final LinearLayout panel;
	private final FrameLayout menu;
	private final View shadow;
	private int touchMode;

	public SlidingMenu(Activity activity) {
		super(activity);
		panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.HORIZONTAL);
		menu = new FrameLayout(activity);
		menu.setClickable(true);
		panel.addView(menu, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		shadow = new View(activity);
		panel.addView(shadow, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(panel, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setVisibility(GONE);
		// a tap beside the menu panel closes the menu
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
	}

	/**
	 * The mode is only stored, so unlike the library no swipe ever opens the menu.
	 */
	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	public void setShadowWidthRes(int widthRes) {
		shadow.getLayoutParams().width = getResources().getDimensionPixelSize(widthRes);
	}

	public void setBehindOffsetRes(int offsetRes) {
		((FrameLayout.LayoutParams) panel.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(offsetRes);
	}

	public void setShadowDrawable(int shadowRes) {
		shadow.setBackgroundResource(shadowRes);
	}

	public void setFadeDegree(float fadeDegree) {
		setBackgroundColor(Color.argb((int) (fadeDegree * 255), 0, 0, 0));
	}

	/**
	 * slideStyle is ignored, while the library uses it to slide either the whole window or only
	 * the content.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		menu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, menu, true);
	}

	public void showMenu() {
		setVisibility(VISIBLE);
	}

	public void showContent() {
		setVisibility(GONE);
	}

	public boolean isMenuShowing() {
		return getVisibility() == VISIBLE;
	}
}
