/*
 * Keeps a per-email record of a server host and port in a SQLite table, opened on the application
 * context through the SQLiteHelper base. Callers store a pair with insertServerAddress, read it
 * back with getServerAddress as a reply message, and remove it with deleteServerAddress. onUpgrade
 * drops and recreates the table, so every stored address is lost when the version changes. The
 * public methods are synchronized on the instance, so calls through one object run one at a time.
 */
package com.c35.eq.modules.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.c35.eq.EQApp;
import com.c35.eq.server.internal.protobuf.ConnectionProtocol;
import com.c35.eq.utils.SQLiteHelper;

public class DbServerAddress extends SQLiteHelper {

	private static final String TAG = DbServerAddress.class.getSimpleName();

	public static final String SERVER_ADDRESS_TABLE = "server_address_tb";

	/**
	 * Changing this number makes onUpgrade run on an existing database, which discards all saved
	 * rows.
	 */
	protected static final int VERSION = 12;
	protected static String DATABASENAME = "eq.db";

	/**
	 * Class constructor
	 */
	public DbServerAddress() {
		super(EQApp.context, DATABASENAME, null, VERSION);
	}

	@Override
	public synchronized void onCreate(SQLiteDatabase db) {

		// email is the primary key, so the table holds at most one server and port per email.
		String server_address_tb = "CREATE TABLE IF NOT EXISTS "
				+ SERVER_ADDRESS_TABLE
				+ " ("
				+ "email varchar(200) NOT NULL,"
				+ "server varchar(200) NOT NULL,"
				+ "port int NOT NULL, CONSTRAINT sqlite_autoindex_server_address PRIMARY KEY (email)"
				+ ");";
		db.execSQL(server_address_tb);
	}

	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int oldversion,
			int newVersion) {

		String drop_server_address_tb = "DROP TABLE   if exists "
				+ SERVER_ADDRESS_TABLE;
		db.execSQL(drop_server_address_tb);

		onCreate(db);
	}

	/*
	 * 插入服务器的地址信息和端口信息
	 * 
	 * @param email String
	 * 
	 * @param server String
	 * 
	 * @param port int
	 */
	public synchronized void insertServerAddress(String email, String server,
			int port) {
		ContentValues values = new ContentValues();
		values.put("email", email);
		values.put("server", server);
		values.put("port", port);
		insertOrReplace(SERVER_ADDRESS_TABLE, values);
	}

	/*
	 * 删除服务器的地址信息和端口信息
	 * 
	 * @param email String
	 */
	public synchronized void deleteServerAddress(String email) {
		delete(SERVER_ADDRESS_TABLE, "email=?", new String[] { email });
	}

	/*
	 * 查询服务器的地址信息和端口信息
	 * 
	 * @param email String
	 * 
	 * @return GetServerHostReplyMessage
	 */
	public synchronized ConnectionProtocol.GetServerHostReplyMessage getServerAddress(String email) {
		Cursor c = null;

		try {

			c = query(SERVER_ADDRESS_TABLE, null,
					"email=?", new String[] { email }, null);

			// At most one row can match because email is the key; the loop returns on its first
			// row, and an empty cursor falls through to null.
			while (c.moveToNext()) {
				ConnectionProtocol.GetServerHostReplyMessage.Builder builder = ConnectionProtocol.GetServerHostReplyMessage
						.newBuilder();

				// The result code is fixed at -1 for every reply built from this table.
				builder.setResultCode(-1);
				builder.setServerHost(c.getString(c.getColumnIndex("server")));
				builder.setServerPort(c.getInt(c.getColumnIndex("port")));

				return builder.build();
			}
		} catch (Exception e) {
			// A failing query is only logged; the finally block still closes the cursor and the
			// caller receives null.
			Log.e(TAG, e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		// null means either no row for this email or a failed lookup.
		return null;
	}
}
