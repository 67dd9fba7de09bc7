/*
 * File helpers for the app's images: naming with a .jpg suffix, choosing a cache directory, and
 * saving a scaled JPEG copy.
 */
package com.garrirex.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public final class StorageDirs {

	public static String toFileName(String name) {
		return name + ".jpg";
	}

	public static File getDiskCacheDir(Context context, String uniqueName) {
		File base = null;
		// The external cache is used only when storage is mounted; otherwise, or if it is
		// unavailable, the internal cache is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			base = context.getExternalCacheDir();
		}
		if (base == null) {
			base = context.getCacheDir();
		}
		File dir = new File(base.getPath() + File.separator + uniqueName);
		dir.mkdirs();
		return dir;
	}

	public static boolean saveScaledImage(String src, String dst, int densityDpi, int width, int height) {
		try {
			Bitmap source = BitmapFactory.decodeFile(src);
			if (source == null) {
				return false;
			}
			// The image is stretched to exactly width by height without keeping its aspect ratio;
			// any failure, including a source that cannot be decoded, returns false.
			Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
			scaled.setDensity(densityDpi);
			FileOutputStream out = new FileOutputStream(dst);
			try {
				return scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			return false;
		}
	}
}
