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
				e();
			}
		});
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void c(int mode) {
		touchMode = mode;
	}

	public void i() {
		shadow.getLayoutParams().width = dp(15);
	}

	public void h() {
		((FrameLayout.LayoutParams) panel.getLayoutParams()).rightMargin = dp(60);
	}

	public void d(int shadowRes) {
		shadow.setBackgroundResource(shadowRes);
	}

	public void a(float fadeDegree) {
		setBackgroundColor(Color.argb((int) (fadeDegree * 255), 0, 0, 0));
	}

	public void a(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void a(int layoutRes) {
		menu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, menu, true);
	}

	public void d() {
		setVisibility(VISIBLE);
	}

	public void e() {
		setVisibility(GONE);
	}

	public boolean f() {
		return getVisibility() == VISIBLE;
	}
}
