package com.garrirex.learn.language;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bokay.learn.language.japanese.free.R;
import com.garrirex.library.HeadView.PinnedHeaderListView;
import com.garrirex.library.HeadView.SectionPositionIndexer;
import com.garrirex.library.View.ThemeListItemView;

import java.util.List;

public final class AlphabeticalAdapter extends ArrayAdapter implements AbsListView.OnScrollListener, SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {

    private String[] sections;
	private Context mContext;
	private CharSequence unknown;
	private int[] sectionPositions;
	private List<String> mItems;
	private SectionIndexer mIndexer;
	private boolean mDataValid = true;
	private int headerPosition = -1;
	private int mHeaderBackgroundColor;

	@Override
	public final Object getItem(int position) {
        int dataPosition = toDataPosition(position);
        if (dataPosition < 0) {
            return null;
        }
		return super.getItem(dataPosition);
	}
    /**
     * Constructor.
     *
     * @param context  The context.
     * @param items    The list of strings to display in the list.
     */
	public AlphabeticalAdapter(Context context, List<String> items, String[] sections, int[] sectionPositions) {
        super(context, 0, items);
        this.sections = sections;
        this.sectionPositions = sectionPositions;
		mContext = context;
		mItems = items;
		unknown = context.getText(android.R.string.unknownName);
		mHeaderBackgroundColor = mContext.getResources().getColor(R.color.pinned_header_background);
	}
	public final void invalidateSections() {
        this.mDataValid = true;
	}

	
	@Override
	public final boolean isEmpty() {
            return this.mDataValid ? false : super.isEmpty();
	}
	 @Override
	 public final int getItemViewType(int position) {
		 return super.getItemViewType(position);
	 }
    /**
     * Gets a view that displays the data at the specified position in the data set.
     *
     * @param position    The position of the item whose data we want within the adapter's data
     *                    set.
     * @param convertView A recycled view or null.
     * @param parent      The ViewGroup that this view is attached to.
     * @return A View corresponding to the specified position.
     */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
        int dataPosition = toDataPosition(position);
		if (dataPosition >= mItems.size()) {
			throw new IllegalStateException("couldn't get the position data " + position);
		}
        View view;
		if (convertView == null || convertView.getTag() == null) {
	    	view = new ThemeListItemView(mContext, null, 0);
		}
		else {
			view = convertView;
		}
		((ThemeListItemView) view).getTitleView().setText(mItems.get(dataPosition));
		ThemeListItemView sectionView = (ThemeListItemView) view;
        int section = getSectionForPosition(dataPosition);
		// The first item of a section shows the section title
		if (this.getPositionForSection(section) == dataPosition) {
			String title = (String) mIndexer.getSections()[section];
			sectionView.setSectionTitle(title);
		} else {
			sectionView.setDividerVisible(false);
			sectionView.setSectionTitle(null);
		}
		
		if (getPositionForSection(section + 1) - 1 == dataPosition) {
	    	sectionView.setDividerVisible(false);
		} else {
			sectionView.setDividerVisible(true);
		}
		return view;
	}
	
	public final void setSections(String[] sections, int[] sectionPositions) {
		this.mDataValid = false;
		super.notifyDataSetChanged();
        this.sections = sections;
        this.sectionPositions = sectionPositions;
        if (this.sections != null) {
        	mIndexer = new SectionPositionIndexer(this.sections, this.sectionPositions);
        }
        else {
        	mIndexer = null;
        }
		((PinnedHeaderListView) ((Activity) mContext).findViewById(android.R.id.list)).setSectionIndexer(mIndexer);
	}
	
	/* SectionIndexer */
	@Override
	public final Object[] getSections() {
		if (mIndexer == null) {
			return new String[] { " " };
		} else {
			return mIndexer.getSections();
		}
	}
	
	@Override
	public final int getPositionForSection(int section) {
		if (mIndexer == null) {
			return -1;
		}
		return mIndexer.getPositionForSection(section);
	}
	
	@Override
	public final int getSectionForPosition(int position) {
		if (mIndexer == null) {
			return -1;
		}
		return mIndexer.getSectionForPosition(position);
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return true;
	}
	
	@Override
	public final boolean isEnabled(int position) {
		return position != headerPosition; 
	}
	@Override
	public final int getCount() {
            return super.getCount();
	}
    /**
     * Converts a position used by the enclosing ListView to the position in the data list,
     * skipping the header position if one is set.
     */
	public final int toDataPosition(int realPosition) {
            return (this.headerPosition != -1 && realPosition > this.headerPosition) ? realPosition - 1 : realPosition;
	}

	@Override
	public final long getItemId(int position) {
		int dataPosition = toDataPosition(position);
		if (dataPosition < 0) {
			return 0;
		}
		return super.getItemId(dataPosition);
	}

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
 
        if (view instanceof PinnedHeaderListView) {
        	Log.i("Alphabetical", "firstVisibleItem" + firstVisibleItem);
        	((PinnedHeaderListView)view).configureHeaderView(firstVisibleItem, "onScroll");
        }

    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }
	
    /**
     * Determine the state of the header that tracks the current visible section:
     * 0 hides it, 1 shows it, 2 pushes it up.
     */
    @Override
    public final int getPinnedHeaderState(int position) {
        if (mIndexer == null || sections == null || sections.length == 0) {
            return 0;
        }
        
        int item = toDataPosition(position);
        if (item < 0) {
        	return 0;
        }
        int section = getSectionForPosition(item);
        int nextSectionPosition = getPositionForSection(section + 1);
        Log.i("Alphabetical", "realPosition=" + item + " ,section=" + section + " ,nextSectionPosition=" + nextSectionPosition);
        // The header should get pushed up if the top item shown
        // is the last item in a section
        if (nextSectionPosition != -1 && item == nextSectionPosition - 1) {
        	return 2;
        }
        return 1;
    }

    /**
     * Configure the pinned header view. This is also a good time to set the
     * text of the child views, as it might change as the user scrolls.
     */
    @Override
        public final void configurePinnedHeader(View v, int position, int alpha) {
        StarredActivity.HeaderViewHolder header = (StarredActivity.HeaderViewHolder) v.getTag();
        if (header == null) {
        	header = new StarredActivity.HeaderViewHolder();
        	header.headerText = (TextView) v.findViewById(R.id.header_text);
        	header.textColors = header.headerText.getTextColors();
        	header.background = v.getBackground();
        	v.setTag(header);
        }
        int section = getSectionForPosition(toDataPosition(position));
        String title = (String) mIndexer.getSections()[section];
		header.headerText.setText(title);
        if (alpha == 255) {
    		// Opaque: use the default background, and the original text
    		// color
        	v.setBackgroundDrawable(header.background);
        	header.headerText.setTextColor(header.textColors);
        }
        else {
        	// Faded: use a solid color approximation of the background, and
    		// a translucent text color
	        v.setBackgroundColor(Color.rgb(Color.red(mHeaderBackgroundColor) * alpha / 255,
	                Color.green(mHeaderBackgroundColor) * alpha / 255, Color.blue(mHeaderBackgroundColor) * alpha / 255));
	
	        int textColor = header.textColors.getDefaultColor();
	        header.headerText.setTextColor(Color.argb(alpha, Color.red(textColor),
	                Color.green(textColor), Color.blue(textColor)));
    }
  }
}
