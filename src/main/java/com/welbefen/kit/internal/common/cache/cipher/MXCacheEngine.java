/*
 * Keeps one process-wide handle to the encrypted person cache and mirrors every write into
 * MXPersonCacheHolder's memory cache. getInstance must run first: it creates a CacheDbAccess,
 * opens the database through it and sets the static fields the other methods read. The
 * saveCachePerson overloads for the other person types convert to CachePerson and pass it to one
 * method. That method upserts by person_id and keeps a stored role code when the incoming one is
 * -1. Reads build CachePerson objects from rows and set the holder's init flag. close clears all
 * static state, so the next getInstance opens everything again.
 */
package com.welbefen.kit.internal.common.cache.cipher;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Process-wide cache of people, backed by the encrypted database. All state is static;
 * getInstance locks on the class, and the other synchronized blocks on the current instance.
 */
public class MXCacheEngine {

	private static CacheDbAccess db;
	private static MXCacheEngine uniqueInstance;
	/**
	 * Set from CacheDbAccess.getDatabase, which can return null when no key opens the file;
	 * cleared by close.
	 */
	private static SQLiteDatabase mDatabase;
	private static Context mContext;

	private MXCacheEngine() {
	}

	public static MXCacheEngine getInstance(final Context context) {
		mContext = context.getApplicationContext();
		synchronized (MXCacheEngine.class) {
			if (null == uniqueInstance) {
				synchronized (MXCacheEngine.class) {
					uniqueInstance = new MXCacheEngine();
					db = new CacheDbAccess(mContext);
					mDatabase = db.getDatabase(mContext);
					try {
						mDatabase.execSQL("PRAGMA synchronous = OFF");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return uniqueInstance;
	}

	/**
	 * Locks on uniqueInstance, so it must follow getInstance. Closing db lowers the shared
	 * CacheDbAccess count, and nulling every static field forces the next getInstance to rebuild.
	 */
	public void close() {
		synchronized (uniqueInstance) {
			if (db != null) {
				db.close();
				db = null;
			}
			if (mDatabase != null) {
				mDatabase.close();
				mDatabase = null;
			}
			uniqueInstance = null;
			mContext = null;
		}
	}

	private static final String TABLE_CACHE_PERSON_LIST = "cache_person_list";

	/**
	 * Columns are read by name, so the SELECT * order does not matter; role_code must exist, which
	 * the version 2 schema ensures.
	 */
	private void getCachePersonValues(CachePerson cacheperson, Cursor c) {

		cacheperson.setPersonID(c.getInt(c.getColumnIndex("person_id")));
		cacheperson.setName(c.getString(c.getColumnIndex("name")));
		cacheperson.setPinyin(c.getString(c.getColumnIndex("pinyin")));
		cacheperson.setShort_pinyin(c.getString(c.getColumnIndex("short_pinyin")));
		cacheperson.setAvatar_url(c.getString(c.getColumnIndex("avatar_url")));
		cacheperson.setLogin_name(c.getString(c.getColumnIndex("login_name")));
		cacheperson.setRole_code(c.getInt(c.getColumnIndex("role_code")));
	}

	/**
	 * A role code other than -1 is stored as given. For -1 the existing row decides: if person 42
	 * arrives with -1 and its stored row has 3, both the object and the new row get 3. With no
	 * stored row, -1 is written.
	 */
	public void saveCachePerson(CachePerson cachePerson) {
		Log.i("test_role", "name:"+cachePerson.getName()+"|rolecode:"+cachePerson.getRole_code());
		synchronized (uniqueInstance) {
			try {
				if(cachePerson.getRole_code()!=-1){
					//内部放入缓存
					MXPersonCacheHolder.getInstance().putCachePerson(cachePerson);
					mDatabase
							.execSQL(
									"INSERT OR REPLACE INTO "
											+ TABLE_CACHE_PERSON_LIST
											+ " (person_id, name, pinyin, short_pinyin, avatar_url, login_name,role_code) VALUES (?, ?, ?, ?, ?, ?,?)",
									new String[] { String.valueOf(cachePerson.getPersonID()),
											cachePerson.getName(), cachePerson.getPinyin(),
											cachePerson.getShort_pinyin(), cachePerson.getAvatarUrlForDB(),
											cachePerson.getLogin_name(),String.valueOf(cachePerson.getRole_code()) });
				}else{
					//角色为-1时，从数据库中取已保存的角色，找不到则保持-1
					int rolecode = cachePerson.getRole_code();
					CachePerson person;
					// This nested call takes the same monitor again, which Java allows for the
					// thread already holding it.
					person = this.getCachePersonById(cachePerson.getPersonID());
					if (person != null) {
						rolecode = person.getRole_code();
					}
					cachePerson.setRole_code(rolecode);
					//内部放入缓存
					MXPersonCacheHolder.getInstance().putCachePerson(cachePerson);
					mDatabase
							.execSQL(
									"INSERT OR REPLACE INTO "
											+ TABLE_CACHE_PERSON_LIST
											+ " (person_id, name, pinyin, short_pinyin, avatar_url, login_name,role_code) VALUES (?, ?, ?, ?, ?, ?,?)",
									new String[] { String.valueOf(cachePerson.getPersonID()),
											cachePerson.getName(), cachePerson.getPinyin(),
											cachePerson.getShort_pinyin(), cachePerson.getAvatarUrlForDB(),
											cachePerson.getLogin_name(),String.valueOf(rolecode) });
				}
				Log.i("test_role", "name:"+cachePerson.getName()+"|rolecode after upate:"+cachePerson.getRole_code());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when the file is missing, no row matches, or the query fails. person_id is
	 * unique, so the loop sees at most one row. The holder's init flag is set even when nothing is
	 * found.
	 */
	public CachePerson getCachePersonById(int personId) {
		if (isDBNotExist()) {
			return null;
		}
		CachePerson cp = null;
		synchronized (uniqueInstance) {
			try {
				Cursor c = mDatabase.rawQuery("SELECT * FROM "
						+ TABLE_CACHE_PERSON_LIST + " WHERE person_id = ?",
						new String[] { String.valueOf(personId) });
				while (c.moveToNext()) {
					cp = new CachePerson();
					this.getCachePersonValues(cp, c);
				}
				MXPersonCacheHolder.getInstance().saveInitFlag();
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cp;
	}

	/**
	 * 将数据库中所有缓存的人员载入内存缓存
	 */
	public void initAllCachePerson() {
		if (isDBNotExist()) {
			return;
		}
		synchronized (uniqueInstance) {
			try {
				Cursor c = mDatabase.rawQuery("SELECT * FROM "
						+ TABLE_CACHE_PERSON_LIST, null);
				CachePerson cp;
				// Every row is loaded into the holder before the init flag is set, so the flag
				// follows a full load unless the query throws first.
				while (c.moveToNext()) {
					cp = new CachePerson();
					this.getCachePersonValues(cp, c);
					MXPersonCacheHolder.getInstance().putCachePerson(cp);
				}
				MXPersonCacheHolder.getInstance().saveInitFlag();
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The role code is left unset, so which branch saveCachePerson takes depends on CachePerson's
	 * initial role code.
	 */
	public void saveCachePerson(ContactPeople people) {
		CachePerson cachePerson = new CachePerson();

		cachePerson.setPersonID(people.getPerson_id());
		cachePerson.setName(people.getPerson_name());
		cachePerson.setPinyin(people.getPinyin());
		cachePerson.setShort_pinyin(people.getShort_pinyin());
		cachePerson.setAvatar_url(people.getAvatar_urlForDB());
		cachePerson.setLogin_name(people.getLogin_name());
		saveCachePerson(cachePerson);
	}

	public void saveCachePerson(WBPersonExtension person) {
		CachePerson cachePerson = new CachePerson();

		cachePerson.setPersonID(person.getId());
		cachePerson.setName(person.getName());
		cachePerson.setPinyin(person.getPinyin());
		cachePerson.setShort_pinyin(person.getShort_pinyin());
		cachePerson.setAvatar_url(person.getAvatar_urlForDB());
		cachePerson.setLogin_name(person.getLogin_name());
		saveCachePerson(cachePerson);
	}

	public void saveCachePerson(WBPersonPO person) {
		CachePerson cachePerson = new CachePerson();

		cachePerson.setPersonID(person.getId());
		cachePerson.setName(person.getName());
		cachePerson.setPinyin(person.getPinyin());
		cachePerson.setShort_pinyin(person.getShort_pinyin());
		cachePerson.setAvatar_url(person.getAvatar_urlForDB());
		cachePerson.setLogin_name(person.getLogin_name());
		saveCachePerson(cachePerson);
	}

	/**
	 * Besides printing the stack trace, failures are logged through MXLog with the exception
	 * message.
	 */
	public void writeSQLToOpenDB() {
		synchronized (uniqueInstance) {
			try {
				mDatabase
						.execSQL("INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)", new Object[0]);
			} catch (Exception e) {
				e.printStackTrace();
				MXLog.log("mxdebug", "MXCacheEngine [writeSQLToOpenDB]"
						+ "Exception:" + e.getMessage());
			}
		}
	}

	/**
	 * Uses the same filter and cleanup as the helper's migration, but writes through this engine's
	 * lock and database, so getInstance must already have run.
	 */
	public void migratePersonCache(Context context) {
		// 1.persons
		HashMap<Integer, WBPersonPO> allPersons = (HashMap<Integer, WBPersonPO>) WBSysUtils
				.readObj("persons");
		// 1.1 保存所有的persons
		if (allPersons != null && !allPersons.isEmpty()) {
			Set<Map.Entry<Integer, WBPersonPO>> entrys = allPersons.entrySet();
			for (Map.Entry<Integer, WBPersonPO> entry : entrys) {
				WBPersonPO person = entry.getValue();
				if (person != null && person.getId() > 0
						&& person.getName() != null
						&& !"".equals(person.getName())) {
					saveCachePerson(person);
				}
			}
		}
		WBSysUtils.deleteObj("persons");
		// 2.relate_persons
		WBSysUtils.deleteObj("relate_persons");
		// 3.init flag
		writeSQLToOpenDB();
	}

	/**
	 * Checks the ciphered database file by name and returns true when it is absent.
	 */
	private boolean isDBNotExist() {
		return !WBSysUtils.checkDBExists(CacheDbAccess.DATABASE_NAME);
	}
}
