/*
 * Stand-in for SQLCipher's cursor wrapper (net.sqlcipher): a platform cursor seen as SQLCipher's
 * Cursor type.
 */
package net.sqlcipher;

public class CursorWrapper extends android.database.CursorWrapper implements Cursor {
    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
