/*
 * Builds a vertical list row in code: a bold grey section heading, hidden until it is given a
 * title, above an 18 sp title and a divider.
 */
package com.garrirex.library.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A list row: an optional section heading, the title and a thin divider. */
public class ThemeListItemView extends LinearLayout {

	private final TextView sectionView;
	private final TextView titleView;
	private final View dividerView;

	public ThemeListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;
		// Padding is 8 dp converted to pixels; density 2 gives 16 px at the sides and 8 px above
		// and below the heading.
		int padding = (int) (8 * density);

		sectionView = new TextView(context);
		sectionView.setTypeface(Typeface.DEFAULT_BOLD);
		sectionView.setBackgroundColor(Color.LTGRAY);
		sectionView.setPadding(padding, padding / 2, padding, padding / 2);
		sectionView.setVisibility(GONE);
		addView(sectionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setPadding(padding, padding, padding, padding);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		dividerView = new View(context);
		dividerView.setBackgroundColor(Color.GRAY);
		// The divider height follows density but never drops below 1 px: density 0.75 truncates to
		// 0 and is raised to 1.
		addView(dividerView, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));
	}

	public TextView getTitleView() {
		return titleView;
	}

	public void setSectionTitle(String title) {
		// A null title hides the heading, so rows that do not start a section show none.
		if (title == null) {
			sectionView.setVisibility(GONE);
		} else {
			sectionView.setText(title);
			sectionView.setVisibility(VISIBLE);
		}
	}

	public void setDividerVisible(boolean visible) {
		dividerView.setVisibility(visible ? VISIBLE : GONE);
	}
}
