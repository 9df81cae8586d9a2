/*
 * Content provider for the pan_store table that hands every matched request to PanStoreService.
 * Only URIs of the form authority/pan_store are routed. Queries are turned into SQL text here,
 * while insert, update and delete pass the table name through. The URI matcher is built on first
 * use from the authority declared in the manifest.
 */
package com.welbefen.kit.internal.pan.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

public class PanStoreProvider extends ContentProvider {
	public static String AUTHORITY = null;
	public static Uri CONTENT_URI = null;

	private static final int PAN = 100;
	/**
	 * Built lazily because initMatcher needs getContext() and the package manager.
	 */
	private UriMatcher matcher = null;
	
	private UriMatcher buildUriMatcher() {
		if( matcher==null){
			initMatcher();
		}
		return matcher;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Unmatched URIs return null here, -1 from update and delete, and throw from insert.
		int id = buildUriMatcher().match(uri);
		if (id != PAN) {
			return null;
		}
		
		String selectCols = "";
		String sql = "SELECT ";
		// Example: a projection of {"name","size"} with a selection gives "SELECT name,size FROM
		// pan_store WHERE selection".
		if (projection == null || projection.length == 0) {    
				selectCols = "*";
		} else {
			for (int i = 0; i < projection.length; i++) {
				if (i == projection.length - 1) {
					selectCols = selectCols + projection[i];
				} else {
					selectCols = selectCols + projection[i] + ",";
				}
			}
		}
		
		sql = sql + selectCols + " FROM "
				+ PanStoreContract.PanEntry.TABLE_NAME;
		if (!TextUtils.isEmpty(selection)) {
			// The selection text is inserted verbatim, and its placeholders are bound from
			// selectionArgs by PanStoreService.
			sql = sql + " WHERE " + selection;
		}
		
		return PanStoreService.getInstance(getContext()).query(sql,
				selectionArgs);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int id = buildUriMatcher().match(uri);
		if (id != PAN) {
			return -1;
		}
		
		return PanStoreService.getInstance(getContext()).delete(
				PanStoreContract.PanEntry.TABLE_NAME, selection, selectionArgs);
		
	}


	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentvalues) {
		int id = buildUriMatcher().match(uri);
		if (id != PAN) {
			throw new SQLException("Unknown uri: " + uri);
		}

		long rowId = PanStoreService.getInstance(getContext())
				.insert(PanStoreContract.PanEntry.TABLE_NAME, null,
						contentvalues);
		// Only a positive row id counts as success and becomes a content URI with that id
		// appended; anything else throws.
		if (rowId > 0L) {
			return PanStoreContract.PanEntry.buildUri(getContext(), rowId);
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues contentvalues, String selection,
			String[] selectionArgs) {
		int id = buildUriMatcher().match(uri);
		if (id != PAN) {
			return -1;
		}

		return PanStoreService.getInstance(getContext()).update(
				PanStoreContract.PanEntry.TABLE_NAME, contentvalues, selection,
				selectionArgs);
	}

	@Override
	public boolean onCreate() {
		return false;
	}
	
	/**
	 * Also publishes the found authority in the static AUTHORITY field. If this class is not among
	 * the declared providers, the matcher keeps no routes, so every URI is unmatched.
	 */
	private void initMatcher(){
		matcher = new UriMatcher(UriMatcher.NO_MATCH);
		PackageInfo packageInfo = null;
		try {
			packageInfo = getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 8);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ProviderInfo[] providers  = packageInfo!=null? packageInfo.providers:null;
		if(providers!=null && providers.length>0){
			for(int i=0;i<providers.length;i++){
				if("com.welbefen.kit.internal.pan.db.PanStoreProvider".equals(providers[i].name)){
					PanStoreProvider.AUTHORITY = providers[i].authority;
					matcher.addURI(AUTHORITY, PanStoreContract.PATH_PAN, PAN);
					break;
				}
			}
		}else{
			return;// 这里如果没获取到authority就返回，防止其他情况下的错误。
		}
	}
}
