/*
 * Checks the background-picture screen on Robolectric. It starts with the default image, and
 * choosing the first menu entry launches a chooser whose capture output lies in the app's disk
 * cache directory. A result saves a background scaled to the screen, which DailyChapter then
 * shows, and editing without external storage only shows a toast. The FdDecoder shadow lets
 * ImageView.setImageURI decode a file: URI by reading its descriptor as a stream.
 */
package com.garrirex.learn.language;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import com.bokay.learn.language.japanese.free.R;
import com.garrirex.library.util.StorageDirs;
import java.io.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CustomImageViewTest.FdDecoder.class)
public class CustomImageViewTest {
	// Robolectric 4.18.1 lacks this SDK 35 native (file: URIs in ImageView.setImageURI); read the fd as a stream.
	@Implements(ImageDecoder.class)
	public static class FdDecoder extends ShadowImageDecoder {
		@Implementation
		protected static ImageDecoder nCreate(FileDescriptor fd, long l, boolean b, ImageDecoder.Source s) {
			// A 16 KB buffer is passed to the stream-based native decoder.
			return nCreate(new FileInputStream(fd), new byte[16384], b, s);
		}
	}

	static String size(Drawable d) {
		// Assumes the drawable is a BitmapDrawable and reports its pixel size as WxH.
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getWidth() + "x" + b.getHeight();
	}

	// Background picture: default image, album pick, crop result saved, shown and used by a chapter.
	@Test
	public void pickBackground() throws Exception {
		// Storage is marked mounted before setup, so the cache directory resolves to the external
		// cache.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CustomImageView a = Robolectric.buildActivity(CustomImageView.class).setup().get();
		ImageView img = a.findViewById(R.id.card_img);
		assertEquals(R.drawable.images, shadowOf(img.getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.ibtn_edit).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(a.getResources().getStringArray(R.array.text_chat_message_camera_album_select),
				shadowOf(d).getItems());
		shadowOf(d).clickOnItem(0);
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(2, r.requestCode);
		File dir = StorageDirs.getDiskCacheDir(a, "BokayJapanese");
		// The started intent wraps another intent whose EXTRA_OUTPUT URI names the file the result
		// handler reads.
		File out = new File(((Intent) r.intent.getParcelableExtra(Intent.EXTRA_INTENT))
				.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
		assertEquals(dir, out.getParentFile());
		OutputStream o = new FileOutputStream(out);
		// A 40x60 JPEG is written to that output path before the result is delivered.
		Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		o.close();
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
		assertTrue(new File(dir, CustomImageView.backgroundFileName).exists());
		DisplayMetrics m = a.getResources().getDisplayMetrics();
		// The decoded background matches the screen size rather than 40x60, showing that the saved
		// copy was scaled to the display.
		assertEquals(m.widthPixels + "x" + m.heightPixels, size(img.getDrawable()));
		DailyChapter c = Robolectric.buildActivity(DailyChapter.class,
				new Intent(a, DailyChapter.class).putExtra("daily_cat_id", "101")).setup().get();
		assertEquals(m.widthPixels + "x" + m.heightPixels, size(c.findViewById(R.id.nav_layout).getBackground()));
	}

	// Without external storage, edit only warns.
	@Test
	public void noStorage() {
		CustomImageView a = Robolectric.buildActivity(CustomImageView.class).setup().get();
		// The state is changed after setup, so only the edit click sees storage as missing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		a.findViewById(R.id.ibtn_edit).performClick();
		assertEquals("The external storage(SD Card) is not ready ! Please check again.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
