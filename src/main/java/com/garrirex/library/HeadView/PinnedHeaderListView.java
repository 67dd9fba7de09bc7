/*
 * Draws one extra header view over the top of the list, outside the normal child views: it is
 * measured in onMeasure, placed in onLayout and drawn after the children in dispatchDraw, so it
 * sits on top. Its state comes from the adapter, which must implement PinnedHeaderAdapter.
 * configureHeaderView asks for the first visible row's state, then hides the header, pins it at
 * the top, or shifts and fades it as the next section pushes it up.
 */
package com.garrirex.library.HeadView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView that keeps the current section's header pinned over its top; the next
 * section pushes it up.
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	/**
	 * These are the states returned by getPinnedHeaderState; any other value leaves the header
	 * untouched.
	 */
	private static final int PINNED_HEADER_GONE = 0;
	private static final int PINNED_HEADER_VISIBLE = 1;
	private static final int PINNED_HEADER_PUSHED_UP = 2;
	private static final int MAX_ALPHA = 255;

	private PinnedHeaderAdapter mAdapter;
	private SectionIndexer mIndexer;
	private View mHeaderView;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			// The header stays hidden until the first configure call turns it on.
			mHeaderView.setVisibility(GONE);
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter without the interface leaves mAdapter null, which makes configureHeaderView
		// return at once.
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	public void setSectionIndexer(SectionIndexer indexer) {
		mIndexer = indexer;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The width is forced to the list's width, and the height is left free so the header
			// takes its natural height.
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition(), "onLayout");
		}
	}

	/** from names the caller (scroll or layout); it does not change the result. */
	public void configureHeaderView(int firstVisibleItem, String from) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		switch (mAdapter.getPinnedHeaderState(firstVisibleItem)) {
		case PINNED_HEADER_GONE:
			mHeaderView.setVisibility(GONE);
			break;
		case PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, firstVisibleItem, MAX_ALPHA);
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderView.setVisibility(VISIBLE);
			break;
		case PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			// With no child on screen, the header stays in place at full alpha.
			int bottom = firstView != null ? firstView.getBottom() : mHeaderViewHeight;
			int y = 0;
			int alpha = MAX_ALPHA;
			if (bottom < mHeaderViewHeight) {
				y = bottom - mHeaderViewHeight;
				// For example, a header 40 px tall with the first row's bottom at 30 px gives y =
				// -10 and alpha = 255 * 30 / 40 = 191, so the header slides up and fades together.
				alpha = MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
			}
			mAdapter.configurePinnedHeader(mHeaderView, firstVisibleItem, alpha);
			// Layout is redone only when the offset has changed, not on every scroll step.
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderView.setVisibility(VISIBLE);
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView != null && mHeaderView.getVisibility() == VISIBLE) {
			// The header is drawn last so it covers the rows beneath it.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
