package com.welbefen.kit.internal.common.db.cipher;

import android.app.ProgressDialog;
import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The kit's encrypted databases. Subclasses read the context they were opened with; a progress
 * dialog, when one is shown, is dismissed by the subclass once its data migration ends.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    protected Context context;
    protected ProgressDialog mProgressDialog;

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }
}
