/*
 * Holds an encrypted SQLCipher database, opened writable through LorravanDatabaseHelper with a
 * fixed passphrase. It is shared as a lazily created singleton, and getNewInstance builds a
 * separate instance instead.
 */
package lorravan.com.componentlibrary.db;

import android.content.Context;
import android.util.Log;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

public class DBCipherManager {

	public SQLiteDatabase db;
	public LorravanDatabaseHelper dbHelper;

	private Context context;

	private DBCipherManager(Context context) {
		// The application context is kept so the instance does not hold on to an activity.
		this.context = context.getApplicationContext();
		dbHelper = new LorravanDatabaseHelper(context.getApplicationContext());
		db = dbHelper.getWritableDatabase("<DB_PASSWORD>");
	}

	private static volatile DBCipherManager mInstance;

	/**
	 * 单例模式取得db操作实例
	 **/
	public static DBCipherManager getInstance(Context context) {
		// A null db also leads into the lock, but the inner check rebuilds only when the instance
		// is missing. In that case the existing instance is returned unchanged.
		if (mInstance == null || mInstance.db == null) {
			synchronized (DBCipherManager.class) {
				if (mInstance == null) {
					mInstance = new DBCipherManager(context);
				}
			}
		}
		return mInstance;
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	public void getReadDB() {
		db = dbHelper.getWritableDatabase("<DB_PASSWORD>");
	}

	public static DBCipherManager getNewInstance(Context context) {
		return new DBCipherManager(context);
	}

    public void openDB() {
        db = dbHelper.getWritableDatabase("<DB_PASSWORD>");
    }
    public static boolean isDBexists(Context context) {
        String filePath = "/data/data/" + context.getPackageName()
                + "/databases/lorravan.db";
        Log.d("DBManager", filePath);
        File dbp = new File(filePath);
        return !dbp.exists();
    }
}
