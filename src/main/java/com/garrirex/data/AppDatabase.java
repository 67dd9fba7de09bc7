/*
 * Wraps a read-write SQLite handle on the app's sentence database and answers the screens' queries
 * against its sentence table. Callers construct it with a database name and must then call open()
 * before any query, because db stays null until then; close() does nothing if open() never ran.
 * The query methods return live cursors that the caller must close, while getWordIds and
 * getSentence close their own. The kana, note, english and romaji columns are read as blobs and
 * turned back into strings through CipherUtil.decrypt with the application's shared prefix.
 */
package com.garrirex.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrirex.library.util.CipherUtil;
import com.garrirex.util.ApplicationContext;
import com.garrirex.util.SentenceProfile;

import java.util.ArrayList;

public final class AppDatabase {
	private final String path;
	private SQLiteDatabase db;

	public AppDatabase(Context context, String name) {
		// Only the file path is resolved here; no connection exists until open().
		path = context.getDatabasePath(name).getPath();
	}

	public void open() {
		// No create flag is passed, so the database file must already exist at this path.
		db = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	public void close() {
		if (db != null) {
			db.close();
		}
	}

	public boolean isOpen() {
		return db != null && db.isOpen();
	}

	public Cursor querySentences() {
		return db.rawQuery("SELECT * FROM sentence", null);
	}

	public Cursor querySentences(String catId) {
		return db.rawQuery("SELECT * FROM sentence WHERE catid=? ORDER BY sort", new String[] { catId });
	}

	public Cursor queryAllWords() {
		return db.rawQuery("SELECT _id, romaji, kana, note FROM sentence", null);
	}

	public Cursor queryWordsByIds(String[] ids) {
		// Builds one placeholder per id, so three ids give "?,?,?"; the ids are bound as arguments
		// rather than joined into the SQL.
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		return db.rawQuery("SELECT * FROM sentence WHERE _id IN (" + marks + ") ORDER BY catid, sort", ids);
	}

	public Cursor queryFavorites() {
		return db.rawQuery("SELECT * FROM sentence WHERE favorite=1 ORDER BY catid, sort", null);
	}

	public ArrayList<String> getWordIds(String catId) {
		ArrayList<String> ids = new ArrayList<String>();
		Cursor cursor = db.rawQuery("SELECT _id FROM sentence WHERE catid=? ORDER BY sort", new String[] { catId });
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();
		return ids;
	}

	public SentenceProfile getSentence(String id) {
		SentenceProfile profile = new SentenceProfile();
		Cursor cursor = db.rawQuery("SELECT * FROM sentence WHERE _id=?", new String[] { id });
		// With no matching row, the profile is returned as constructed, with none of these fields
		// set.
		if (cursor.moveToFirst()) {
			profile.sentenceId = cursor.getInt(0);
			profile.catId = cursor.getInt(1);
			profile.kana = decipher(cursor.getBlob(2));
			profile.note = decipher(cursor.getBlob(3));
			profile.english = decipher(cursor.getBlob(4));
			profile.romaji = decipher(cursor.getBlob(5));
			profile.favorite = cursor.getInt(6);
			// Columns are read by position, so this depends on the table's column order; index 8
			// is skipped.
			profile.voiceName = cursor.getString(7);
			profile.level = cursor.getFloat(9);
		}
		cursor.close();
		return profile;
	}

	public int updateSentence(ContentValues values, String id) {
		return db.update("sentence", values, "_id=?", new String[] { id });
	}

	private static String decipher(byte[] blob) {
		try {
			return new String(CipherUtil.decrypt(blob, ApplicationContext.prefix), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
