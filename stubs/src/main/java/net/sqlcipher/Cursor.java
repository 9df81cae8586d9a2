/*
 * Stand-in for SQLCipher's Cursor (net.sqlcipher). SQLCipher's native library does not load on a
 * desktop JVM, so its database hands on to android.database.sqlite; its cursors are the platform's.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
