/*
 * Holds one sentence's id, category, voice, favorite flag, level and text fields, with preset
 * defaults, as a Parcelable.
 */
package com.garrirex.util;

import android.os.Parcel;
import android.os.Parcelable;

public class SentenceProfile implements Parcelable {
	public int sentenceId = -1;
	public int catId = 101;
	public String voiceName = null;
	public int favorite = 0;
	public float level = 0.f;
	public String romaji = "";
	public String english = null;
	
	public String kana = null; 
	public String note = null;
	@Override
	public int describeContents() {
		// Zero means no special contents, such as file descriptors, are reported.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
