/*
 * Answers queries from other apps for two URIs under different authorities. get_msg returns the
 * unread message count, and get_user returns the stored username with the password passed through
 * PasswordEncoder. Insert, update, delete and getType do nothing. Values are read from AppSession
 * at query time.
 */
package com.c35.eq.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.c35.eq.core.AppSession;

public class EQContentProvider extends ContentProvider {

	
	/**
	 * URIs that match neither entry return NO_MATCH, and query then returns null.
	 */
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int MESSAGE = 1;
	private static final int USERINFO = 2;
	
	static {
		
		uriMatcher.addURI("com.c35.ptc.eq.affairnumberprovider", "get_msg", MESSAGE);
		uriMatcher.addURI("com.c35.ptc.eq.eqcontentprovider", "get_user", USERINFO);
	}
	
	private static boolean isEmpty(String str) {
		
		// Only null and "" count as empty; whitespace does not.
		return (str == null || str.equals(""));
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		return 0;
	}

	@Override
	public String getType(Uri uri) {

		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		return null;
	}

	@Override
	public boolean onCreate() {

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		MatrixCursor cursor = null;
		
		Log.e("query", "querying");
		
		switch(uriMatcher.match(uri)) {
		case MESSAGE:
		{
			Integer count = AppSession.getMessageManager().getUnreadCount();
			cursor = new MatrixCursor(new String[]{"msg_count"});
			// One row in a single "msg_count" column.
			cursor.addRow(new Integer[] {count});
		}
		break;
		
		case USERINFO:
		{

			String username = AppSession.getUserConfig().getUsername();
			String password = AppSession.getUserConfig().getPassword();
			// Logs only whether a password exists, never its value.
			Log.e("query", "password:" + (isEmpty(password) ? "" : "***"));
			// Both values are required; otherwise no cursor is built.
			if(!isEmpty(username) && !isEmpty(password)) {
				cursor = new MatrixCursor(new String[]{"username", "password"});
				cursor.addRow(new String[] {username, PasswordEncoder.encode(password)});
			}
		}
		break;
		}
		// Null for an unmatched URI or for missing credentials.
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		return 0;
	}

}
