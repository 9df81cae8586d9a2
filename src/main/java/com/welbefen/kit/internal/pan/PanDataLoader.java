package com.welbefen.kit.internal.pan;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.welbefen.kit.internal.pan.object.PanQueryDetail;
import com.welbefen.kit.internal.pan.object.PanQueryResult;

/**
 * Loads one listing of the cloud drive from the pan_store provider, as its query detail asks:
 * the content of a folder (forward), the folder above the current one (back), or the files whose
 * name holds a keyword (search). Folder 0 is the personal root; with isGroup it is the list of
 * shared areas ("group" rows) instead.
 */
public class PanDataLoader extends AsyncTaskLoader<PanQueryResult> {

    private static final String BASE_SELECTION = "current_user_id = ? and exist_status = 'Y' ";

    private Uri uri;

    private PanQueryDetail queryDetail;

    public PanDataLoader(Context context) {
        super(context);
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setQueryDetail(PanQueryDetail queryDetail) {
        this.queryDetail = queryDetail;
    }

    /**
     * The screen closes each result's cursor once read, so every start loads afresh.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public PanQueryResult loadInBackground() {
        String userId = String.valueOf(queryDetail.getCurrentUserId());
        switch (queryDetail.getQueryModel()) {
            case PanQueryDetail.QUERY_MODEL_SEARCH:
                Cursor found = getContext().getContentResolver().query(uri, null,
                        BASE_SELECTION + "and type != 'group' and name like ? ",
                        new String[]{userId, "%" + queryDetail.getCondition() + "%"}, null);
                return new PanQueryResult(found, queryDetail.getTitle(), queryDetail.getParent_id(), false, true,
                        queryDetail.getCondition());
            case PanQueryDetail.QUERY_MODEL_BACK:
                return loadParentOf(userId, queryDetail.getParent_id());
            default:
                return loadFolder(userId, queryDetail.getParent_id(), queryDetail.isGroup(), queryDetail.getTitle());
        }
    }

    private PanQueryResult loadFolder(String userId, long parentId, boolean isGroup, String title) {
        Cursor cursor;
        if (parentId == 0) {
            cursor = getContext().getContentResolver().query(uri, null,
                    BASE_SELECTION + (isGroup ? "and type = 'group' " : "and parent = '0' and type != 'group' "),
                    new String[]{userId}, null);
        } else {
            cursor = getContext().getContentResolver().query(uri, null, BASE_SELECTION + "and parent = ? ",
                    new String[]{userId, String.valueOf(parentId)}, null);
        }
        return new PanQueryResult(cursor, title, parentId, isGroup && parentId == 0);
    }

    /**
     * From a shared area back to the list of areas, from a folder to the one holding it, and from
     * the root to the personal root.
     */
    private PanQueryResult loadParentOf(String userId, long folderId) {
        if (folderId == 0) {
            return loadFolder(userId, 0, false, null);
        }
        String type = null;
        long parent = 0;
        Cursor folder = getContext().getContentResolver().query(uri, null, BASE_SELECTION + "and fid = ? ",
                new String[]{userId, String.valueOf(folderId)}, null);
        if (folder != null) {
            if (folder.moveToFirst()) {
                type = folder.getString(folder.getColumnIndex("type"));
                parent = folder.getLong(folder.getColumnIndex("parent"));
            }
            folder.close();
        }
        if ("group".equals(type)) {
            return loadFolder(userId, 0, true, null);
        }
        if (parent == 0) {
            return loadFolder(userId, 0, false, null);
        }
        String title = null;
        Cursor parentRow = getContext().getContentResolver().query(uri, null, BASE_SELECTION + "and fid = ? ",
                new String[]{userId, String.valueOf(parent)}, null);
        if (parentRow != null) {
            if (parentRow.moveToFirst()) {
                title = parentRow.getString(parentRow.getColumnIndex("name"));
            }
            parentRow.close();
        }
        return loadFolder(userId, parent, false, title);
    }
}
