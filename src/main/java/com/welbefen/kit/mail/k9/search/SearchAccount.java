package com.welbefen.kit.mail.k9.search;

import com.welbefen.kit.mail.k9.BaseAccount;

/**
 * A saved search shown like an account (e.g. all unread mail).
 */
public class SearchAccount implements BaseAccount {
    private final LocalSearch mSearch;

    public SearchAccount(LocalSearch search) {
        mSearch = search;
    }

    public LocalSearch getRelatedSearch() {
        return mSearch;
    }

    @Override
    public String getDescription() {
        return mSearch.getName();
    }
}
