/*
 * Holds the outcome of a listing: either a cursor with its title, parent id, group and search
 * context, or only an absolute path. The path-only constructor leaves the cursor null and the
 * other fields at their defaults. isSearch and absolutPath have no setters, so they are set only
 * through constructors, and the package-private fields can also be read directly by classes in the
 * same package.
 */
package com.welbefen.kit.internal.pan.object;

import android.database.Cursor;

public class PanQueryResult {
    Cursor cursor;
    String title;
    long parent_id;
    boolean isGroup;
    String condition;
    boolean isSearch;
    String absolutPath;

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public PanQueryResult() {
    }

    public PanQueryResult(Cursor cursor, String title, long parent_id, boolean isGroup) {
        this.cursor = cursor;
        this.title = title;
        this.parent_id = parent_id;
        this.isGroup = isGroup;
    }

    /**
     * This is the only constructor that sets isSearch, together with the search condition.
     */
    public PanQueryResult(Cursor cursor, String title, long parent_id, boolean isGroup, boolean isSearch, String condition) {
        this.cursor = cursor;
        this.title = title;
        this.parent_id = parent_id;
        this.isGroup = isGroup;
        this.condition = condition;
        this.isSearch = isSearch;
    }

    public PanQueryResult(String absolutPath) {
        this.absolutPath = absolutPath;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public String getTitle() {
        return title;
    }

    public void setParent_id(long parent_id) {
        this.parent_id = parent_id;
    }

    public long getParent_id() {
        return parent_id;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public String getAbsolutPath() {
        return absolutPath;
    }
}
