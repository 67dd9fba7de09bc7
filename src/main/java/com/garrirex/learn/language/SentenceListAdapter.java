/*
 * Binds cursor rows into sentence list items with alternating row tints. Each row's foreign text
 * and sentence column pass through CipherUtil.decrypt with the shared prefix. Each row also gets a
 * speaker icon that is either locked or plays the row's voice name through MusicService. Display
 * mode and the unlocked flag are re-read from preferences in changeCursor and
 * notifyDataSetChanged, so every bind uses the values from the latest of those calls. Until a
 * non-null cursor arrives, the loading flag keeps isEmpty false.
 */
package com.garrirex.learn.language;

import android.content.Context;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokay.learn.language.japanese.free.R;
import com.garrirex.library.util.CipherUtil;
import com.garrirex.util.ApplicationContext;
import com.garrirex.util.DefaultPreferences;

public final class SentenceListAdapter extends CursorAdapter implements View.OnClickListener {
	private LayoutInflater inflater;
	private String foreignText, sentenceText;
	private int level;
	/**
	 * Both start in their restrictive state: nothing is unlocked until preferences are read, and
	 * the list counts as non-empty before the first cursor.
	 */
	private boolean unlocked = false, loading = true;
	private Context context;
	public static final int HARD_LEVEL = 300;
	private int learnLevel;
	/**
	 * Modes 1 and 2 show cursor column 3, and mode 2 also passes it through CipherUtil.convert;
	 * any other value shows column 2.
	 */
	private int displayMode = 1;

	public SentenceListAdapter(Context context) {
		// Starts with no cursor and no auto-requery; rows only appear once changeCursor supplies a
		// cursor.
		super(context, null, false);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	protected final void onContentChanged() {
		super.onContentChanged();
	}

	/**
	 * Puts the adapter back in the loading state, so isEmpty reports false until the next non-null
	 * cursor reaches changeCursor.
	 */
	public final void markLoading() {
		loading = true;
	}

	@Override
	public final boolean isEmpty() {
		if (loading) {
			return false;
		} else {
			return super.isEmpty();
		}
	}

	static final class ViewTag {
		/**
		 * One buffer per inflated row view, refilled with the voice name from column 7 each time
		 * that view is rebound.
		 */
		public CharArrayBuffer textBuffer = new CharArrayBuffer(128);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Cursor cursor = getCursor();
		// The position must lie inside the cursor; otherwise this throws rather than binding a
		// stale row.
		if (!cursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position " + position);
		}
		View view;

		// A recycled view is reused only if it carries a tag, because bindView casts that tag to
		// ViewTag.
		if (convertView == null || convertView.getTag() == null) {
			view = newView(context, cursor, parent);
		} else {
			view = convertView;
		}
		bindView(view, context, cursor);
		return view;
	}

	public static final class ListItemHolder {
		TextView foreignView, sentenceView;
		LinearLayout layout;
		ImageView speaker;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		ListItemHolder holder = new ListItemHolder();
		ViewTag tag = (ViewTag) view.getTag();
		int position = cursor.getPosition();
		holder.layout = (LinearLayout) view.findViewById(R.id.layoutText);
		// Even rows get a green tint at alpha 60 and odd rows are fully transparent, so the rows
		// alternate.
		if ((position) % 2 == 0) {
			holder.layout.setBackgroundColor(Color.argb(60, 0, 255, 0));
		} else {
			holder.layout.setBackgroundColor(Color.argb(0, 0, 255, 0));
		}
		try {
			// If decryption throws, the exception is only printed, and both text fields keep the
			// values from the previously bound row.
			foreignText = new String(CipherUtil.decrypt(cursor.getBlob(5), ApplicationContext.prefix));
			if (displayMode == 2 || displayMode == 1) {
				sentenceText = new String(CipherUtil.decrypt(cursor.getBlob(3), ApplicationContext.prefix));
				if (displayMode == 2) {
					sentenceText = CipherUtil.convert(sentenceText);
				}
			} else {
				sentenceText = new String(CipherUtil.decrypt(cursor.getBlob(2), ApplicationContext.prefix));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		holder.foreignView = (TextView) view.findViewById(R.id.sentence_foreign);
		// A null or empty result shows the placeholder text instead.
		if (!TextUtils.isEmpty(foreignText)) {
			holder.foreignView.setText(foreignText);
		} else {
			holder.foreignView.setText("Unknow");
		}
		holder.sentenceView = (TextView) view.findViewById(R.id.sentence);
		if (!TextUtils.isEmpty(sentenceText)) {
			holder.sentenceView.setText(sentenceText);
		} else {
			holder.sentenceView.setText("Unknow");
		}
		learnLevel = cursor.getInt(1);
		// Keeps only the last two digits of column 1; for example, a stored 312 gives level 12.
		level = learnLevel % 100;
		cursor.copyStringToBuffer(7, tag.textBuffer);
		holder.speaker = (ImageView) view.findViewById(R.id.ivspeaker);
		if (level >= HARD_LEVEL && !unlocked) {
			holder.speaker.setBackgroundResource(R.drawable.lock);
			holder.speaker.setClickable(false);
		} else {
			holder.speaker.setBackgroundResource(R.drawable.play);
			holder.speaker.setClickable(true);
			holder.speaker.setOnClickListener(this);
		}
		// sizeCopied is 0 when column 7 is empty or null, which selects the fallback voice name
		// below.
		int length = tag.textBuffer.sizeCopied;

		if (length != 0) {
			// onClick reads this tag as the voice name it sends to MusicService.
			holder.speaker.setTag(String.valueOf(tag.textBuffer.data, 0, length));
		} else {
			holder.speaker.setTag("101_1");
		}

	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.sentence_list_item, null);
		ViewTag tag = new ViewTag();
		view.setTag(tag);
		return view;
	}

	@Override
	public final void changeCursor(Cursor cursor) {
		// A null cursor leaves the loading flag as it was.
		if (cursor != null) {
			loading = false;
		}
		super.changeCursor(cursor);
		DefaultPreferences settings = new DefaultPreferences(context);
		// Refreshing here means the next bind uses the current display mode and license status.
		displayMode = settings.getDisplayMode();
		unlocked = ApplicationContext.isLicenseValid(settings);
	}

	@Override
	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		DefaultPreferences settings = new DefaultPreferences(context);
		displayMode = settings.getDisplayMode();
		unlocked = ApplicationContext.isLicenseValid(settings);
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivspeaker:
			Intent intent = new Intent();
			intent.setClass(context, MusicService.class);
			intent.setAction("com.garrirex.learn.language.japanese.musicplayer.action.PLAY");
			// The tag was set in bindView, either from column 7 or the fallback name.
			intent.putExtra("voice_name", view.getTag().toString());
			context.startService(intent);
			break;

		default:
			break;
		}
	}
}
