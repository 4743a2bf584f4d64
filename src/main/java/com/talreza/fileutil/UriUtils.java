package com.talreza.fileutil;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the uri an image picker returns into the file path behind it.
 */
public class UriUtils {

	/**
	 * @return the path of a file uri, of a media store uri or of a media document (image:ID) uri;
	 *         null when the uri names no file
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		// A file uri carries the path itself, so no query is needed.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// 文档 id 形如 "image:123"
			String id = DocumentsContract.getDocumentId(uri).split(":")[1];
			return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[] { id });
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return queryData(context, uri, null, null);
		}
		// Any other scheme gives null.
		return null;
	}

	/**
	 * Returns the DATA column of the first row, or null when there is no cursor or no row. The
	 * cursor is closed in every case.
	 */
	private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, selection, selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
