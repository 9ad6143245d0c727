// Stand-in for Android's media provider (the "media" authority behind MediaStore), which
// Robolectric does not have. It answers _id, _data, _display_name and _size of the image, audio and
// video files found under external storage, from an in-memory SQLite table that each query brings
// up to date (a file keeps its _id while it stays); the caller's selection and arguments are applied
// as given.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT, _size INTEGER, media_type TEXT)");
		return true;
	}

	/** Uris look like content://media/external/images/media; the segment after the volume names the type. */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String type = uri.getPathSegments().get(1);
		scan(Environment.getExternalStorageDirectory());
		Cursor rows = db.query("files", new String[] { "_id", "_data" }, null, null, null, null, null);
		while (rows.moveToNext()) {
			if (!new File(rows.getString(1)).exists()) {
				db.delete("files", "_id = ?", new String[] { rows.getString(0) });
			}
		}
		rows.close();
		List<String> args = new ArrayList<String>();
		args.add(type.replaceAll("s$", ""));
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		String where = "media_type = ?" + (selection == null ? "" : " AND (" + selection + ")");
		return db.query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
	}

	private void scan(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				scan(f);
				continue;
			}
			String name = f.getName();
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
			if (mime != null && mime.matches("(image|audio|video)/.*")) {
				ContentValues v = new ContentValues();
				v.put("_data", f.getAbsolutePath());
				v.put("_display_name", name);
				v.put("_size", f.length());
				v.put("media_type", mime.substring(0, mime.indexOf('/')));
				if (db.update("files", v, "_data = ?", new String[] { f.getAbsolutePath() }) == 0) {
					db.insert("files", null, v);
				}
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only");
	}
}
