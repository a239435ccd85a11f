/*
 * SQLiteOpenHelper for boxDB.db at schema version 2, holding one table, boxTB, whose columns are
 * all text besides the autoincrement _id; BaseActivity drops and recreates that table through
 * dropTable and createTableCommand.
 */
package com.zalreza;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BoxSQLite extends SQLiteOpenHelper {
	private final String TAG = getClass().getName();

	public BoxSQLite(Context context) {
		super(context, dbName, null, 2);
	}

	public static final String dbName = "boxDB.db";
	public final String tableName = "boxTB";

	public String createTableCommand = "create table if not exists "
			+ tableName
			+ "(_id integer primary key autoincrement,name text, count text, price text,goodsId text,deviceId text,userTime text)";

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTableCommand);
	}

	/** delete datatable **/
	public void dropTable(SQLiteDatabase db) {

		// Dropping a table that does not exist makes execSQL throw SQLException, which is caught
		// and logged, so callers can drop without checking first.
		String sql = "drop table " + tableName;
		try {
			db.execSQL(sql);
			Log.d(TAG, "Table Delete Seccessful! " + sql);
		} catch (SQLException e) {
			Log.d(TAG, "Table Delete Warning..." + e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
