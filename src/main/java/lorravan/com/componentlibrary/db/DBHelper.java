/*
 * Plain SQLite helper for download.db, whose only table is author_info.
 */
package lorravan.com.componentlibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	// 版本
	private static final int VERSION = 1;
	// 数据库名
	private static final String DB_NAME = "download.db";
	// 创建的SQL语句
	private static final String SQL_CREATE = "create table author_info(id integer primary key, user_id integer ,user_name text,thrid_third_user_id text)";
	// 删除表的SQL语句
	private static final String SQL_DROP = "drop table if exists author_info";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created, not on later opens.
		db.execSQL(SQL_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
