package lorravan.com.componentlibrary.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Opens the encrypted local database lorravan.db. Its tables (portal, apps, address book…) are
 * written by the data synchronised from the server, so none is created here.
 */
public class LorravanDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "lorravan.db";
    private static final int VERSION = 1;

    public LorravanDatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
