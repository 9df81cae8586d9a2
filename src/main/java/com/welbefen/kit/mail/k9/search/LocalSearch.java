package com.welbefen.kit.mail.k9.search;

import com.welbefen.kit.mail.k9.search.SearchSpecification.SearchCondition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A search of the local store: the accounts and folders it covers and the conditions a message
 * must meet (any one of them).
 */
public class LocalSearch implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String mName;
    private boolean mManualSearch;
    private final List<String> mAccountUuids = new ArrayList<String>();
    private final List<String> mFolderNames = new ArrayList<String>();
    private final List<SearchCondition> mConditions = new ArrayList<SearchCondition>();

    public LocalSearch(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setManualSearch(boolean manualSearch) {
        mManualSearch = manualSearch;
    }

    public boolean isManualSearch() {
        return mManualSearch;
    }

    public void addAccountUuid(String uuid) {
        if (!mAccountUuids.contains(uuid)) {
            mAccountUuids.add(uuid);
        }
    }

    public List<String> getAccountUuids() {
        return mAccountUuids;
    }

    public void addAllowedFolder(String name) {
        if (!mFolderNames.contains(name)) {
            mFolderNames.add(name);
        }
    }

    public List<String> getFolderNames() {
        return mFolderNames;
    }

    /**
     * Adds a condition as an alternative to the ones already there.
     */
    public void or(SearchCondition condition) {
        mConditions.add(condition);
    }

    public List<SearchCondition> getConditions() {
        return mConditions;
    }
}
