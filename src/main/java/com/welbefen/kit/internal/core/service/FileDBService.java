/*
 * Keeps a table of downloaded files (WBFile) in a local SQLite database and deletes the matching
 * files under the download root. One instance, the helper and the open database are held in static
 * fields, so getInstance must run before the query and save methods, which read that shared
 * handle. Saves put the current identity id in EXT_1 and the download time in EXT_2. The per-user
 * queries filter on EXT_1 and sort by EXT_2, newest first, and every query maps its rows through
 * getFileFromC.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.assist.FileDownloadDBHelper;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装了本地已下载文件的表和表中字段
 */

public class FileDBService {
	private static FileDBService uniqueInstance = null;
	/**
	 * This field is static, so the helper made in the constructor is replaced right away by the
	 * one getInstance builds from the passed context.
	 */
	private static FileDownloadDBHelper dbHelper = null;
	private static SQLiteDatabase db;
	private Context context;
	private static Object lock = new Object();

	/**
	 * Keeps the application context rather than the passed one and sets the shared helper; only
	 * getInstance and reInit open db.
	 */
	public FileDBService(Context context) {
		dbHelper = new FileDownloadDBHelper(context.getApplicationContext());
		this.context = context.getApplicationContext();
	}

	/**
	 * The first call builds the instance and opens the database under the lock. Later calls keep
	 * the helper and its open database, and only the latest caller's context is kept.
	 */
	public static FileDBService getInstance(Context context) {
		if (uniqueInstance == null) {
			synchronized (lock) {
				uniqueInstance = new FileDBService(context);
				dbHelper = new FileDownloadDBHelper(context);
				db = dbHelper.getWritableDatabase();
			}
		} else {
			uniqueInstance.reInit(context);
		}

		return uniqueInstance;
	}

	/**
	 * The helper hands back its open database, so no new connection is opened and none that
	 * another thread may be using is closed.
	 */
	private void reInit(Context context) {
		this.context = context;
		db = dbHelper.getWritableDatabase();
	}

	/*
	 * 当文件已被删除后，数据库就不能作为判定文件是否过期的唯一根据，再加一个判定条件是本地sdcard中是否有该文件,以免下载文件丢失后还是去显示文件图标，
	 * 而不是去重新下载
	 */
	public boolean isExistTheFile(FilePO fp) {
		// The file name that DownloaderManager derives from the url is joined to the root by plain
		// concatenation, so the configured root has to end with a separator for the path to match.
		String fileName = DownloaderManager.getInstance(context).getFileName(fp.getDownload_url());
		File file = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + fileName);
		if (!file.exists()) {
			return false;
		}
		return isExistTheFile(fp.getDownload_url());
	}

	/**
	 * Returns true when at least one row has this url. String.valueOf turns a null url into the
	 * text "null", so a null url matches only a row stored with that text.
	 */
	public boolean isExistTheFile(String url) {
		int result = 0;
		String sql = "select count(1) as num from WBFile where download_url = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(url) });
		while (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result > 0;
	}

	/**
	 * Returns -1 when no row has this url. The handle comes from the helper and is shared, so it
	 * stays open.
	 */
	public int queryFileIDByDownLoadUrl(String url) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String query = "select * from WBFile where download_url = ?";
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(url) });
		int id = -1;
		// When the url appears in more than one row, only the first row's _id is read.
		if (cursor.moveToNext()) {
			id = cursor.getInt(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		return id;
	}

	/**
	 * Maps every matching row but returns only the first, or null when none match. The user id is
	 * not part of the query, so a row saved under any identity can be returned.
	 */
	public FilePO queryFileByURL(int currentUserID, String url) {
		List<FilePO> files = new ArrayList<FilePO>();
		Cursor ret = db.rawQuery("select * from WBFile where download_url = ?", new String[] { url });
		ret.moveToFirst();
		for (int i = 0; i < ret.getCount(); i++) {
			FilePO file = new FilePO();
			getFileFromC(ret, file);
			files.add(file);
			ret.moveToNext();
		}
		ret.close();
		if (files.isEmpty()) {
			return null;
		}
		return files.get(0);
	}

	/**
	 * Matches rows of the given user whose name contains the text anywhere, newest download first.
	 * For example, "rep" matches "report.pdf" and "prep.doc". A % or _ inside name acts as an SQL
	 * wildcard.
	 */
	public List<FilePO> fuzzyQueryFileByName(int currentUserID, String name) {
		List<FilePO> files = new ArrayList<FilePO>();
		Cursor ret = db.rawQuery("select * from WBFile where (EXT_1 = ? and name like ?) order by EXT_2 DESC",
		        new String[] { String.valueOf(currentUserID), "%" + name + "%" });
		while (ret.moveToNext()) {
			FilePO file = new FilePO();
			getFileFromC(ret, file);
			files.add(file);
		}
		ret.close();
		return files;
	}

	/**
	 * Lists every row for every user, newest download first.
	 */
	public ArrayList<FilePO> getDownloadedFile() {
		ArrayList<FilePO> list = new ArrayList<FilePO>();
		Cursor ret = db.rawQuery("select * from WBFile order by EXT_2 DESC", new String[] {});
		ret.moveToFirst();
		for (int i = 0; i < ret.getCount(); i++) {
			FilePO file = new FilePO();
			getFileFromC(ret, file);
			list.add(file);
			ret.moveToNext();
		}
		ret.close();
		return list;
	}

	public ArrayList<FilePO> getDownloadedFileByUser(int currentUserID) {
		ArrayList<FilePO> list = new ArrayList<FilePO>();
		// EXT_1 holds the saving user's identity id as text, so this id is passed back as a string
		// to find that user's rows.
		Cursor ret = db.rawQuery("select * from WBFile where EXT_1 = ? order by EXT_2 DESC",
		        new String[] { String.valueOf(currentUserID) });
		ret.moveToFirst();
		for (int i = 0; i < ret.getCount(); i++) {
			FilePO file = new FilePO();
			getFileFromC(ret, file);
			list.add(file);
			ret.moveToNext();
		}
		ret.close();
		return list;
	}

	/**
	 * Copies one cursor row into file by column name. The cursor must already be on a row, and
	 * each named column must exist in WBFile.
	 */
	private void getFileFromC(Cursor c, FilePO file) {
		file.setOriginal_type(c.getString(c.getColumnIndex("origin_type")));
		file.setLocal_file_path(c.getString(c.getColumnIndex("local_path")));
		file.setOriginal_id(c.getString(c.getColumnIndex("origin_id")));

		file.setAccess_control(c.getString(c.getColumnIndex("access_control")));
		file.setApi_url(c.getString(c.getColumnIndex("api_url")));
		file.setCatalog(c.getString(c.getColumnIndex("catalog")));
		file.setConversation_id(c.getString(c.getColumnIndex("conversation_id")));
		file.setCreated_at(c.getString(c.getColumnIndex("created_at")));
		file.setCreator_id(c.getInt(c.getColumnIndex("creator_id")));
		file.setDescription(c.getString(c.getColumnIndex("description")));
		file.setDownload_url(c.getString(c.getColumnIndex("download_url")));
		file.setGroup_id(c.getString(c.getColumnIndex("group_id")));
		file.setIcon(c.getString(c.getColumnIndex("icon")));
		file.setId(c.getInt(c.getColumnIndex("_id")));
		// is_followed_by is read as text, and Boolean.parseBoolean gives true only for "true" in
		// any letter case; anything else, null included, gives false.
		file.setIs_followed_by(Boolean.parseBoolean(c.getString(c.getColumnIndex("is_followed_by"))));
		file.setName(c.getString(c.getColumnIndex("name")));
		file.setPreview_url(c.getString(c.getColumnIndex("preview_url")));
		file.setSize(c.getInt(c.getColumnIndex("size")));
		file.setThumbnail_url(c.getString(c.getColumnIndex("thumbnail_url")));
		file.setType(c.getString(c.getColumnIndex("type")));
		file.setUpdate_at(c.getString(c.getColumnIndex("update_at")));
		file.setUpdate_count(c.getInt(c.getColumnIndex("updates_count")));
		file.setOpen_preview_url(c.getString(c.getColumnIndex("open_preview_url")));
		file.setContent_type(c.getString(c.getColumnIndex("content_type")));
		file.setLocal_file_path(c.getString(c.getColumnIndex("local_path")));
		// EXT_2 holds the download time as text. A null or empty value leaves download_at as
		// FilePO sets it, and non-numeric text makes parseLong throw.
		String download_at = c.getString(c.getColumnIndex("EXT_2"));
		if (download_at != null && !"".equals(download_at)) {
			file.setDownload_at(Long.parseLong(download_at));
		}
	}

	public void saveDownloadedFile(List<FilePO> files) {
		// Runs one insert per file with no transaction around them, so a failure partway through
		// leaves the earlier rows stored.
		for (FilePO file : files) {
			String sql = "insert into WBFile ( access_control, api_url, catalog, conversation_id, created_at, creator_id, "
			        + "description, download_url, group_id, icon, is_followed_by, name, preview_url, size, thumbnail_url, type, update_at, "
			        + "updates_count, open_preview_url, content_type, EXT_1, EXT_2,origin_type,local_path,origin_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// The 25 values line up in order with the 25 columns. EXT_1 takes the current identity
			// id, which needs a current user in MXCacheManager, and EXT_2 takes the download time
			// as text.
			db.execSQL(
			        sql,
			        new Object[] {
			                file.getAccess_control(),
			                file.getApi_url(),
			                file.getCatalog(),
			                file.getConversation_id(),
			                file.getCreated_at(),
			                file.getCreator_id(),
			                file.getDescription(),
			                file.getDownload_url(),
			                file.getGroup_id(),
			                file.getIcon(),
			                file.isIs_followed_by(),
			                file.getName(),
			                file.getPreview_url(),
			                file.getSize(),
			                file.getThumbnail_url(),
			                file.getType(),
			                file.getUpdate_at(),
			                file.getUpdate_count(),
			                file.getOpen_preview_url(),
			                file.getContent_type(),
			                String.valueOf(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity()
			                        .getId()), String.valueOf(file.getDownload_at()), file.getOriginal_type(),
			                file.getLocal_file_path(), file.getOriginal_id() });
		}
	}

	/**
	 * Inserts a single file the same way without looking for an existing row, so saving one url
	 * twice leaves two rows.
	 */
	public void saveDownloadedFile(FilePO file) {
		String sql = "insert into WBFile ( access_control, api_url, catalog, conversation_id, created_at, creator_id, "
		        + "description, download_url, group_id, icon, is_followed_by, name, preview_url, size, thumbnail_url, type, update_at, "
		        + "updates_count, open_preview_url, content_type, EXT_1, EXT_2,origin_type,local_path,origin_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(
		        sql,
		        new Object[] {
		                file.getAccess_control(),
		                file.getApi_url(),
		                file.getCatalog(),
		                file.getConversation_id(),
		                file.getCreated_at(),
		                file.getCreator_id(),
		                file.getDescription(),
		                file.getDownload_url(),
		                file.getGroup_id(),
		                file.getIcon(),
		                file.isIs_followed_by(),
		                file.getName(),
		                file.getPreview_url(),
		                file.getSize(),
		                file.getThumbnail_url(),
		                file.getType(),
		                file.getUpdate_at(),
		                file.getUpdate_count(),
		                file.getOpen_preview_url(),
		                file.getContent_type(),
		                String.valueOf(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()),
		                String.valueOf(file.getDownload_at()), file.getOriginal_type(), file.getLocal_file_path(),
		                file.getOriginal_id() });
	}

	/**
	 * The row is removed before the file, so if the file step throws, the exception is only
	 * printed and the row stays deleted.
	 */
	public void deleteDownloadedFile(FilePO file) {
		String condition = "_id = ?";
		String[] whereArgs = { String.valueOf(file.getId()) };
		db.delete("WBFile", condition, whereArgs);
		
		try {
			// a mail attachment: the file lives at its own local path
			if (TextUtils.equals(file.getOriginal_type(), String.valueOf(Constant.DOWNFILE_ORIGIN_MAIL))) {
				File f = new File(file.getLocal_file_path());
				if (f.exists()) {
					f.delete();
				}
			} else {
				// Other files are found by name under the download root. A name that resolves
				// outside the root, such as "../x", leaves the file in place.
				String name = file.getName();
				String root = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot();
				File f;
				f = new File(root + name);
				if (isInsideDirectory(root, f) && f.exists()) {
					f.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * filepath is relative to the download root, so "a/b.pdf" under root "/sd/dl/" removes
	 * "/sd/dl/a/b.pdf". The WBFile row is not touched.
	 */
	public void deletelocalDownloadedFile(String filepath) {
		try {
			String root = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot();
			File f = new File(root + filepath);
			if (isInsideDirectory(root, f) && f.exists()) {
				f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." segments and links. The separator is appended
	 * so that root "/sd/dl" does not admit "/sd/dl2/f", whose path does not start with "/sd/dl/".
	 * A null root becomes "", which resolves to the working directory.
	 */
	private static boolean isInsideDirectory(String root, File f) throws IOException {
		String base = new File(root == null ? "" : root).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return f.getCanonicalPath().startsWith(base);
	}

	/**
	 * Clears WBFile for every user, not only the current one, and leaves files on disk as they
	 * are. It rebuilds the helper when it is null and refreshes the shared db while holding the
	 * instance's lock.
	 */
	public void deleteMyDownloadFiles() {
		synchronized (uniqueInstance) {
			if (dbHelper == null)
				dbHelper = new FileDownloadDBHelper(context);
			db = dbHelper.getWritableDatabase();
			db.delete("WBFile", null, null);
		}
	}

	/**
	 * Removes only the row, using the helper's shared handle, which stays open.
	 */
	public void deleteDownloadedFileByID(int fileID) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String condition = "_id = ?";
		String[] whereArgs = { String.valueOf(fileID) };
		db.delete("WBFile", condition, whereArgs);
	}
}
