package lorravan.com.componentlibrary.dao;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.sqlcipher.Cursor;

/**
 * Turns the current row of a cursor into a bean whose field names are the column names (or
 * their aliases in the SQL), so that beans without setters can be read from the local database.
 */
final class CursorBean {
    private static final Gson GSON = new Gson();

    private CursorBean() {
    }

    static JsonObject row(Cursor cur) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < cur.getColumnCount(); i++) {
            switch (cur.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    row.addProperty(cur.getColumnName(i), cur.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    row.addProperty(cur.getColumnName(i), cur.getDouble(i));
                    break;
                default:
                    row.addProperty(cur.getColumnName(i), cur.getString(i));
            }
        }
        return row;
    }

    static <T> T read(JsonObject row, Class<T> type) {
        return GSON.fromJson(row, type);
    }

    static <T> T read(Cursor cur, Class<T> type) {
        return read(row(cur), type);
    }
}
