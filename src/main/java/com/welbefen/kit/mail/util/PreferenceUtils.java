/*
 * Keeps the mail app's boolean flags in one private SharedPreferences file: a first-launch marker,
 * a back-from-draft marker, and per-message or per-account markers whose keys join a fixed prefix
 * with the caller's string. Every setter writes with commit() and ignores its success result;
 * every getter reads the same key with a fixed default. Matching save, reset and is calls must
 * pass identical strings, since each key is a plain concatenation.
 */
package com.welbefen.kit.mail.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

	private final static String PREFERENCE_SYSTEM = "app_mail_preference";
	private final static String PREFERENCE_ITEM_AUTH_FAILED_ACCOUNT = "authFailedAccount";
	private final static String PREFERENCE_ITEM_REGIST_EXCHANGE = "registExchange";
	private final static String PREFERENCE_ITEM_IS_FORWARDED_FLAG = "isForwardedFlag";
	private final static String PREFERENCE_ITEM_BACK_FROM_DRAFT_FLAG = "backFromDraftFlag";
	private final static String PREFERENCE_ITEM_IS_FTT = "isAPPMAILFTT";
	private final static String PREFERENCE_MAIL_ACCOUNT_DB_UPGRADE = "accountUpgrade";

	/**
	 * commit() writes to disk on the calling thread before returning, so this call blocks briefly.
	 */
	public static void saveAPPFTTStatus(Context context) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
		preference.edit().putBoolean(PREFERENCE_ITEM_IS_FTT, Boolean.FALSE).commit();//FALSE:About the APP completed

	}

	/**
	 * On a fresh install the key is absent, so this returns the default true until
	 * saveAPPFTTStatus stores false.
	 */
	public static boolean isAPPFTT(Context context) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
		return preference.getBoolean(PREFERENCE_ITEM_IS_FTT, Boolean.TRUE);//true:First Launch APP
	}

	/**
	 * There is no separator in the key: uid "42" gives "isForwardedFlag42", and a null uid gives
	 * "isForwardedFlagnull".
	 */
	public static void saveForwardedFlag(Context context, String uid) {		
		SharedPreferences preference = context.getSharedPreferences( PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
		preference.edit().putBoolean(PREFERENCE_ITEM_IS_FORWARDED_FLAG+uid, Boolean.TRUE).commit();
	}

	public static boolean isHasForwardedFlag(Context context,String uid) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
		return preference.getBoolean(PREFERENCE_ITEM_IS_FORWARDED_FLAG+uid, Boolean.FALSE);
	}

	/**
	 * Writes false rather than removing the key, so isBackFromDraftFlag reads false here just as
	 * when the key was never set.
	 */
	public static void resetBackFromDraftFlag(Context context) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
		preference.edit().putBoolean(PREFERENCE_ITEM_BACK_FROM_DRAFT_FLAG, Boolean.FALSE).commit();
	}
	
	public static void saveBackFromDraftFlag(Context context) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
		preference.edit().putBoolean(PREFERENCE_ITEM_BACK_FROM_DRAFT_FLAG, Boolean.TRUE).commit();
	}

	public static boolean isBackFromDraftFlag(Context context) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
		return preference.getBoolean(PREFERENCE_ITEM_BACK_FROM_DRAFT_FLAG, Boolean.FALSE);		
	}

	/**
	 * Stores false under the same per-uid key that saveForwardedFlag wrote. The entry stays in the
	 * file, and no method in this class removes entries.
	 */
	public static void resetForwardedFlag(Context context, String uid) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
		preference.edit().putBoolean(PREFERENCE_ITEM_IS_FORWARDED_FLAG+uid, Boolean.FALSE).commit();
	}	

	/**
	 * The key is built from the account description string, so a different description reads and
	 * writes a separate flag.
	 */
	public static void saveAuthFailedAccount(Context context, String accountDescription) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
		preference.edit().putBoolean(PREFERENCE_ITEM_AUTH_FAILED_ACCOUNT + accountDescription, Boolean.TRUE).commit();
	}

	public static void resetAuthFailedAccount(Context context, String accountDescription) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
		preference.edit().putBoolean(PREFERENCE_ITEM_AUTH_FAILED_ACCOUNT + accountDescription, Boolean.FALSE).commit();
	}

	public static boolean isAuthFailedAccount(Context context, String accountDescription) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
		return preference.getBoolean(PREFERENCE_ITEM_AUTH_FAILED_ACCOUNT + accountDescription, Boolean.FALSE);
	}

	/**
	 * Clears the per-account key that registerExchangePushService sets. isSupportExchangeNotify
	 * then reports false, the same as for an account never registered.
	 */
	public static void logoutExchangePushService(Context context, String accountDescription) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
		preference.edit().putBoolean(PREFERENCE_ITEM_REGIST_EXCHANGE + accountDescription, Boolean.FALSE).commit();
	}

	public static void registerExchangePushService(Context context, String accountDescription) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
		preference.edit().putBoolean(PREFERENCE_ITEM_REGIST_EXCHANGE + accountDescription, Boolean.TRUE).commit();
	}

	public static boolean isSupportExchangeNotify(Context context, String accountDescription) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
		return preference.getBoolean(PREFERENCE_ITEM_REGIST_EXCHANGE + accountDescription, Boolean.FALSE);
	}

	/**
	 * Sets the key that isAccountStoreKey reads. No method here clears it, so once true it stays
	 * true.
	 */
	public static void saveAccountUpgrade(Context context, String uid) {		
		SharedPreferences preference = context.getSharedPreferences( PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
		preference.edit().putBoolean(PREFERENCE_MAIL_ACCOUNT_DB_UPGRADE+uid, Boolean.TRUE).commit();
	}

	/**
	 * Callers must pass the same string that saveAccountUpgrade got as uid. Otherwise this reads a
	 * different key and returns the default false.
	 */
	public static boolean isAccountStoreKey(Context context,String accountId) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_SYSTEM, Context.MODE_PRIVATE);
		return preference.getBoolean(PREFERENCE_MAIL_ACCOUNT_DB_UPGRADE+accountId, Boolean.FALSE);
	}
}
