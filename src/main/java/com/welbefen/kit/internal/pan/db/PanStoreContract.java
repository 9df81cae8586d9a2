/*
 * Builds content URIs for the pan_store table. The provider authority is looked up from this
 * package's manifest the first time it is needed and kept in a static field for later calls.
 */
package com.welbefen.kit.internal.pan.db;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.BaseColumns;

public class PanStoreContract {
	
	protected static final String PATH_PAN = "pan_store";
	
	protected static String CONTENT_AUTHORITY = null;
	
	public static final class PanEntry implements BaseColumns {
		
		public static final String TABLE_NAME = PATH_PAN;
		
		public static Uri getPanStoreUri(Context context){
			if(CONTENT_AUTHORITY == null) {
				CONTENT_AUTHORITY = initAuthority(context);
			}

			Uri PAN_URI = Uri.parse("content://" + CONTENT_AUTHORITY)
					.buildUpon()
					.appendPath(PATH_PAN).build();
			return PAN_URI;
		}
		
		/**
		 * Appends a row id, which is the form PanStoreProvider.insert returns.
		 */
		public static Uri buildUri(Context context, long id) {
			return ContentUris.withAppendedId(getPanStoreUri(context), id);
		}
		
		/**
		 * Reads this package's declared providers and returns the authority of the one with
		 * PanStoreProvider's class name. If the lookup fails or it is not declared, the package
		 * name plus ".PanStoreProvider" is used instead.
		 */
		private static String initAuthority(Context context){
			PackageInfo packageInfo = null;
			try {
				packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),8);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			ProviderInfo[] providers  = packageInfo!=null? packageInfo.providers:null;
			if(providers!=null && providers.length>0){
				for(int i=0;i<providers.length;i++){
					if("com.welbefen.kit.internal.pan.db.PanStoreProvider".equals(providers[i].name)){
						return providers[i].authority;
					}
				}
			}
			return context.getPackageName()+".PanStoreProvider";
		}
		
	}
}
