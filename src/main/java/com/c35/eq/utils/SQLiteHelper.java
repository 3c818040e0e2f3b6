/*
 * Subclasses supply onCreate and onUpgrade. This class adds wrappers for query, insert that
 * replaces on conflict, delete and update, each of which opens the database again on its own.
 */
package com.c35.eq.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper加上常用的查询、插入（替换）、删除、更新方法。每次调用都重新获取数据库，
 * 所以子类关闭数据库后仍可继续使用；返回的Cursor由调用者关闭。
 */
public abstract class SQLiteHelper extends SQLiteOpenHelper {

	public SQLiteHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * 查询表中所有记录
	 */
	public Cursor query(String table) {
		// Returns all columns and all rows, in no set order.
		return getReadableDatabase().query(table, null, null, null, null, null, null);
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs) {
		// The shorter overloads pass null for the missing orderBy and limit, and all of them end
		// in the six-argument query.
		return query(table, columns, selection, selectionArgs, null, null);
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String orderBy) {
		return query(table, columns, selection, selectionArgs, orderBy, null);
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String orderBy, String limit) {
		// 空的条件等于没有条件
		if (selection != null && selection.trim().length() == 0) {
			selection = null;
		}
		// Grouping and having are never used; rows come back in orderBy order, capped by limit
		// when it is not null.
		return getReadableDatabase().query(table, columns, selection,
				selectionArgs, null, null, orderBy, limit);
	}

	/**
	 * 插入记录，主键冲突时替换旧记录
	 * @return 新记录的rowid，失败为-1
	 */
	public long insertOrReplace(String table, ContentValues values) {
		// CONFLICT_REPLACE removes the row whose unique or primary key clashes and inserts the new
		// one, so that row's rowid can change.
		return getWritableDatabase().insertWithOnConflict(table, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		// Returns the number of rows removed; a null whereClause removes every row.
		return getWritableDatabase().delete(table, whereClause, whereArgs);
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		// Returns the number of rows that were changed.
		return getWritableDatabase().update(table, values, whereClause, whereArgs);
	}
}
