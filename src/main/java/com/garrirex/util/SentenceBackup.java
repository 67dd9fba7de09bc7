/*
 * Copies each sentence's favorite and level values through an in-memory JSON backup.
 * exportSentences fills the writer field with an array of table objects read from one database
 * file. importSentences parses that same text and writes the values into the application's
 * database by id, so export must run before import. ensureDatabaseOpen gets that database ready
 * for the updates, deleteDatabaseFile removes the file the export reads, and clearReferences drops
 * the held state.
 */
package com.garrirex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.garrirex.data.AppDatabase;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public final class SentenceBackup {
	private JSONStringer writer;
	private Context context;
	private ApplicationContext appContext;
	
	public SentenceBackup(Context context, ApplicationContext appContext) {
		this.context = context;
		this.appContext = appContext;
	}
	public final void exportSentences() {
		try {
			// A new stringer is created on each export, so any earlier export is discarded.
			writer = new JSONStringer();
			writer.array(); //surround the array with [
			for (int i = 0; i <= 0; i++) {
				writeSentenceTable(); //writes the sentence table's contents
			}
			writer.endArray(); //close off the array with ]
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Appends one object of the form
	 * {"tableName":"sentence","values":[{"_id":...,"favorite":...,"level":...}, ...]}, using
	 * columns 0, 6 and 9 of each row returned by querySentences.
	 */
	private void writeSentenceTable() {
		int i;
		try {
			writer.object(); //open object with {
			writer.key("tableName").value("sentence"); //adds name for object
			writer.key("values"); //opens an array in this object
			writer.array();
			AppDatabase database = new AppDatabase(context,"learnjalitebg.jpg"); 
			database.open();
			Cursor cursor = database.querySentences();
			if (cursor != null) {
				int total = cursor.getCount();
				cursor.moveToFirst();
				// The loop runs getCount times after moveToFirst, so an empty result writes an
				// empty values array.
				for (i = 0; i < total; i++) {
					String id = cursor.getString(0);
					String favorite = cursor.getString(6);
					String level = cursor.getString(9);
					writer.object(); //opens object in value array
					writer.key("_id").value(id); //writes the row's values
					writer.key("favorite").value(favorite);
					writer.key("level").value(level);
					writer.endObject(); //closes value object
					cursor.moveToNext();
				}
				cursor.close();
			}
			database.close();
			writer.endArray(); //ends value array
			writer.endObject(); //ends encompassing object
			} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public final void importSentences() {
		try {
			// Parses the text left by the last exportSentences call.
			JSONArray jsonArray = new JSONArray(writer.toString());
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject jsonObject = jsonArray.getJSONObject(j);
				if (jsonObject.getString("tableName").equalsIgnoreCase("sentence")) {
					JSONArray values = jsonObject.getJSONArray("values");
					if (values!=null) {
						ContentValues cv = new ContentValues();
						for (int k = 0; k < values.length(); k++) {
							JSONObject curObject = values.getJSONObject(k);
							String _id = curObject.getString("_id");
							String favorite = curObject.getString("favorite");
							String level = curObject.getString("level");
							// One ContentValues instance is reused, so it is cleared for each row
							// to hold only that row's two columns.
							cv.clear();
							cv.put("favorite", favorite);
							cv.put("level",level);
							// Requires appContext.database to be open, which ensureDatabaseOpen
							// provides.
							appContext.database.updateSentence(cv, _id); 
						}	
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public final void deleteDatabaseFile() {
		context.deleteDatabase("learnjalitebg.jpg");
		// Also deletes a file of the same name in a folder on external storage; delete's result is
		// not checked, so a missing file is ignored.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"AcmeJapanese"+File.separator+"learnjalitebg.jpg");
		file.delete();
	}
	public final void clearReferences() {
		appContext = null;
		writer = null;
	}
	public final void ensureDatabaseOpen() {
        // Creates the database if onCreate did not, then opens it if it is closed.
        if (appContext.database==null) { appContext.database = new AppDatabase(context,".acmejafree"); }
        if (!appContext.database.isOpen()) { appContext.database.open(); }
	}
}
