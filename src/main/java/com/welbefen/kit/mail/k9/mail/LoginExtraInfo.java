package com.welbefen.kit.mail.k9.mail;

import java.util.List;

/**
 * Mail login details that come with the kit login: the mail user name of the person and the mail
 * domains it applies to.
 */
public class LoginExtraInfo {
    private String mStrMailUserName;
    private List<String> mStrMailDomains;

    public String getmStrMailUserName() {
        return mStrMailUserName;
    }

    public List<String> getmStrMailDomains() {
        return mStrMailDomains;
    }
}
