/*
 * Keeps cached person records in two in-memory maps, filled through putCachePerson: one keyed by
 * person id as a string, one by login name. Until saveInitFlag has been called, each lookup first
 * asks MXCacheEngine.initAllCachePerson to load all persons, then reads from the matching map. A
 * single instance is shared through getInstance.
 */
package com.welbefen.kit.internal.common.cache;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.cipher.MXCacheEngine;

import java.util.HashMap;
import java.util.Map;

public class MXPersonCacheHolder {

    private static MXPersonCacheHolder uniqueInstance = null;

    // 记录所有缓存人员的信息<PersonId, CachePerson>
    private Map<String, CachePerson> cacheMapByID = null;

    // 记录所有缓存人员的信息<LoginName, CachePerson>
    private Map<String, CachePerson> cacheMapByLoginName = null;

    private boolean initFlag = false;

    private MXPersonCacheHolder() {
        cacheMapByID = new HashMap<String, CachePerson>();
        cacheMapByLoginName = new HashMap<String, CachePerson>();
    }

    // 采用单例模式获取唯一的MXPersonCacheHolder对象实例
    public static MXPersonCacheHolder getInstance() {
        synchronized (MXPersonCacheHolder.class) {
            if (uniqueInstance == null) {
                synchronized (MXPersonCacheHolder.class) {
                    uniqueInstance = new MXPersonCacheHolder();
                }
            }
            return uniqueInstance;
        }
    }

    /**
     * The id map always gets the person. The login-name map gets it only when the login name is
     * non-empty, so a person without one can be found by id alone. A later person with the same id
     * or login name replaces the earlier one in that map.
     */
    public void putCachePerson(CachePerson person) {
        cacheMapByID.put(person.getPersonID() + "", person);
        if (person.getLogin_name() != null && !"".equals(person.getLogin_name())) {
            cacheMapByLoginName.put(person.getLogin_name(), person);
        }
    }

    /**
     * Uses the same key form as putCachePerson, the decimal string of the id, so this overload and
     * the String one find the same entry for 42 and "42".
     */
    public CachePerson getCachePersonByID(Context mContext, int personID) {
        if (!initFlag) {
            MXCacheEngine.getInstance(mContext).initAllCachePerson();
        }
        return cacheMapByID.get(personID + "");
    }

    public CachePerson getCachePersonByID(Context mContext, String personID) {
        if (!initFlag) {
            MXCacheEngine.getInstance(mContext).initAllCachePerson();
        }
        return cacheMapByID.get(personID);
    }

    public CachePerson getCachePersonByLoginName(Context mContext, String loginName) {
        if (!initFlag) {
            MXCacheEngine.getInstance(mContext).initAllCachePerson();
        }
        return cacheMapByLoginName.get(loginName);
    }

    /**
     * Once set, lookups stop triggering initAllCachePerson; nothing here clears the flag again.
     */
    public void saveInitFlag() {
        this.initFlag = true;
    }

}
