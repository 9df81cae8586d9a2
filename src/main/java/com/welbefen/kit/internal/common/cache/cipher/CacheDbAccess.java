/*
 * Opens and shares the encrypted local cache database that holds cached people. Every instance
 * shares one static helper, guarded by a lock and a reference count, so the helper closes only
 * when the last opened instance closes. getDatabase opens the file with the current key. If that
 * fails it tries an older key and then an empty key, and re-keys to the current one. When the file
 * is first created, the nested helper builds a person table and an init_flag table. It then fills
 * them from an older cache file if one exists, or else from serialized person objects.
 */
package com.welbefen.kit.internal.common.cache.cipher;

import android.content.Context;
import android.util.Log;

import com.welbefen.kit.MXKitDBCipherMigrater;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.db.cipher.BaseDatabaseHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

public class CacheDbAccess {

    public static final String DATABASE_NAME = "LOCALCACHE_CIPHERED.db";
    public static final int DATABASE_VERSION = 2;

    /**
     * Per-instance flag that makes close idempotent, so each instance lowers refCount at most
     * once.
     */
    private boolean isOpened;

    private static DatabaseHelper helper;
    /**
     * Number of constructed instances not yet closed; only read or written while holding lock.
     */
    private static int refCount;
    private static Object lock=new Object();

    /**
     * The count rises under the lock, so concurrent construction and close see a consistent value;
     * the helper is built once, with the first caller's context.
     */
    public CacheDbAccess(Context context) {
        synchronized (lock) {
            refCount++;
            isOpened=true;
            if (null == helper) {
                helper = new DatabaseHelper(context);
            }
        }
    }

    /**
     * Keys are tried in order: getUniqueIdentifierByPre, then getDBCipherKey, then the empty
     * string, and each failure is printed and swallowed. If a later key opens the file,
     * changePassword re-keys it to the first key and it is reopened with that key, so the next
     * call succeeds on the first attempt.
     */
    public SQLiteDatabase getDatabase(Context context) {
        String myOldPas = WBSysUtils.getDBCipherKey(context);
        String myNewPas = WBSysUtils.getUniqueIdentifierByPre(context);

        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase(myNewPas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == db) {
            try {
                db = helper.getWritableDatabase(myOldPas);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null == db) {
                try {
                    db = helper.getWritableDatabase("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(db != null) {
                    db.changePassword(myNewPas);
                    db = helper.getWritableDatabase(myNewPas);
                } else {
                    // Reached only when all three keys fail; callers get null and must check for
                    // it.
                    return null;
                }
            }else{
                db.changePassword(myNewPas);
                db = helper.getWritableDatabase(myNewPas);
            }
        }
        return db;
    }
    


    /**
     * The helper is closed when the count reaches zero or less, but the static reference is kept,
     * so a later constructor reuses it.
     */
    public void close() {
    	if(!isOpened){
    		return;
    	}
    	synchronized (lock) {
			refCount--;
			isOpened=false;
			if(refCount<=0){
				if(null!=helper){
					helper.close();
				}
			}
		}
    }
    
    /**
     * Lets an instance that was never closed still lower the shared count when it is collected.
     */
    @Override
	protected void finalize() throws Throwable {
		if(isOpened){
			close();
		}
		super.finalize();
	}
    
    private static class DatabaseHelper extends BaseDatabaseHelper {

        private final static String TABLE_CACHE_PERSON_LIST = "cache_person_list";

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the file is new. It already includes role_code, so a fresh database at
         * version 2 never needs onUpgrade. The unique index on person_id makes INSERT OR REPLACE
         * overwrite the existing row for that person instead of adding a second one.
         */
        public void onCreate(SQLiteDatabase db) {
        	//init meta infos
        	db.execSQL("CREATE TABLE " + TABLE_CACHE_PERSON_LIST + " (id INTEGER PRIMARY KEY AUTOINCREMENT, person_id INTEGER, name TEXT, pinyin TEXT, short_pinyin TEXT, avatar_url TEXT, login_name TEXT, EXT_1 TEXT, EXT_2 TEXT, EXT_3 TEXT, EXT_4 TEXT, EXT_5 TEXT, role_code INTEGER)");
            db.execSQL("CREATE UNIQUE INDEX c_p_id_key ON " + TABLE_CACHE_PERSON_LIST + "(person_id)");

            // This table has no unique column, so each INSERT OR REPLACE into it appends another
            // row with is_init 1.
            db.execSQL("CREATE TABLE init_flag (is_init INTEGER)");
            
            doDBMigrate(db);
        }
        
        /**
         * context and mProgressDialog come from BaseDatabaseHelper, not this class.
         */
        private void doDBMigrate(SQLiteDatabase db){
        	if(WBSysUtils.checkDBExists("LOCALCACHE.db")){
        		//旧的本地缓存数据库LOCALCACHE.db存在时,将其中的数据迁移到加密的新缓存数据库中
        		MXKitDBCipherMigrater.migrateCacheDB(context, db);
        		if(mProgressDialog!=null){
        			if(mProgressDialog.isShowing()){
        				mProgressDialog.dismiss();
        			}
        		}
        		// Removing the old file after copying sends later creations down the other branch.
        		WBSysUtils.clearDBFile("LOCALCACHE.db");
			}else{
				//否则只迁移persons的对象缓存
				this.migratePersonCache(db, context);
			}
        }
        
        /**
         * 迁移persons对象缓存
         */
        public void migratePersonCache(SQLiteDatabase db, Context context) {
    		//1.persons
    		HashMap<Integer, WBPersonPO> allPersons = (HashMap<Integer, WBPersonPO>)WBSysUtils.readObj("persons");
    		//1.1 保存所有的persons
    		if (allPersons != null && !allPersons.isEmpty()) {
    			Set<Map.Entry<Integer, WBPersonPO>> entrys = allPersons.entrySet();
    			for (Map.Entry<Integer, WBPersonPO> entry : entrys) {
    				WBPersonPO person = entry.getValue();
    				// Entries with a null value, an id of 0 or less, or a null or empty name are
    				// skipped; for example, an id of 0 with the name "Li" is dropped.
    				if (person != null && person.getId() > 0
    						&& person.getName() != null
    						&& !"".equals(person.getName())) {
    					saveCachePerson(db, person);
    				}
    			}
    		}
    		// Both serialized objects are deleted even when the map was null or empty, so this
    		// migration runs at most once per stored copy; the init flag is then written.
    		WBSysUtils.deleteObj("persons");
    		//2.relate_persons
    		WBSysUtils.deleteObj("relate_persons");
    		//3.init flag
    		writeSQLToOpenDB(db);
        }
        
    	/**
    	 * Copies six fields only; the role code is not set here, so the stored role_code is
    	 * whatever CachePerson holds initially.
    	 */
    	public void saveCachePerson(SQLiteDatabase db, WBPersonPO person) {
    		CachePerson cachePerson = new CachePerson();
    		
    		cachePerson.setPersonID(person.getId());
    		cachePerson.setName(person.getName());
    		cachePerson.setPinyin(person.getPinyin());
    		cachePerson.setShort_pinyin(person.getShort_pinyin());
    		cachePerson.setAvatar_url(person.getAvatar_urlForDB());
    		cachePerson.setLogin_name(person.getLogin_name());
    		
    		saveCachePerson(db, cachePerson);
    	}
    	
    	/**
    	 * The memory cache is updated before the insert, so a failed insert, which is printed and
    	 * swallowed, leaves the person in memory but not in the table.
    	 */
    	public void saveCachePerson(SQLiteDatabase db, CachePerson cachePerson) {

			//放入缓存
			MXPersonCacheHolder.getInstance().putCachePerson(cachePerson);
			Log.i("test_role", "access|name:"+cachePerson.getLogin_name()+"|rolecode:"+cachePerson.getRole_code());
			try {
				db.execSQL("INSERT OR REPLACE INTO "
						+ TABLE_CACHE_PERSON_LIST
						+ " (person_id, name, pinyin, short_pinyin, avatar_url, login_name,role_code) VALUES (?, ?, ?, ?, ?, ?,?)",
						new String[] { String.valueOf(cachePerson.getPersonID()),
								cachePerson.getName(), cachePerson.getPinyin(),
								cachePerson.getShort_pinyin(), cachePerson.getAvatarUrlForDB(),
								cachePerson.getLogin_name(),String.valueOf(cachePerson.getRole_code()) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        
        public void writeSQLToOpenDB(SQLiteDatabase mDatabase) {
    		try {
    			mDatabase.execSQL("INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)", new Object[0]);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}

        /**
         * Only the step from version 1 has work; any exception is printed and the upgrade is not
         * retried.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	try {
        		db.beginTransaction();
        		if(oldVersion == 1){
        			addRoleCode(db);
        		}
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * NOT NULL DEFAULT 0 gives existing rows a role code of 0; any SQL error, such as the
         * column already existing, is printed and ignored.
         */
        private void addRoleCode(SQLiteDatabase db){
        	try {
        		db.execSQL("ALTER TABLE  cache_person_list ADD COLUMN role_code INTEGER not NULL DEFAULT 0");
        	} catch (Exception e) {
        		e.printStackTrace();
			}

        }

    }
}
