package com.welbefen.kit.mail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.welbefen.kit.R;
import com.welbefen.kit.mail.k9.activity.MessageList;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupBasics;

import java.util.Date;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/**
 * The steps that the mail tests share: a kit login whose licence the test itself granted at the
 * stand-in, an account added through the setup screen, and mail delivered to the stand-in's GreenMail.
 */
public final class Mail {
    private Mail() {
    }

    /** Grants zhangsan the mail module at the stand-in (the test's own call), then signs in; returns on the main screen. */
    public static Activity signInLicensed(AppHost host) {
        JSONArray modules = new JSONArray();
        modules.add("mail");
        Backend.server().store().object("kitLicences").put("1001", modules);
        return SignIn.as(host, "zhangsan", "zs123456");
    }

    /** On the setup screen: the address and password typed, then the button tapped. */
    public static void submit(AppHost host, String email, String password) {
        Activity setup = host.waitFor(AccountSetupBasics.class);
        ((EditText) setup.findViewById(R.id.account_email)).setText(email);
        ((EditText) setup.findViewById(R.id.account_password)).setText(password);
        setup.findViewById(R.id.init_btn).performClick();
        host.step();
    }

    /** Licensed sign-in, mail opened (with no account it starts the setup), zhangsan's account added; returns on its inbox. */
    public static MessageList account(AppHost host) {
        AppLoadingActivity.loadApp(signInLicensed(host), null);
        submit(host, "zhangsan@office.test", "zs123456");
        return host.waitFor(MessageList.class);
    }

    /** A plain-text message delivered to the address's mailbox at the stand-in. */
    public static void deliver(String from, String to, String subject, String text) {
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
            message.setFrom(new InternetAddress(from));
            message.setRecipients(javax.mail.Message.RecipientType.TO, to);
            message.setSubject(subject, "UTF-8");
            message.setText(text, "UTF-8");
            message.setSentDate(new Date());
            deliver(to, message);
        } catch (MessagingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void deliver(String to, MimeMessage message) {
        Backend.server().mail().greenMail().getUserManager().getUserByEmail(to).deliver(message);
    }

    /** A folder of the address's mailbox at the stand-in, made when missing. */
    public static MailFolder folder(String email, String name) {
        try {
            ImapHostManager imap = Backend.server().mail().greenMail().getManagers().getImapHostManager();
            GreenMailUser user = Backend.server().mail().greenMail().getUserManager().getUserByEmail(email);
            MailFolder folder = "INBOX".equals(name) ? imap.getInbox(user) : imap.getFolder(user, name);
            return folder != null ? folder : imap.createMailbox(user, name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Empties every mailbox at the stand-in (its GreenMail lives as long as the JVM's tests). */
    public static void purge() {
        try {
            Backend.server().mail().greenMail().purgeEmailFromAllMailboxes();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The list on the screen, once one of its rows holds the text. */
    public static AbsListView listShowing(AppHost host, int listId, String text) {
        host.until(() -> position(host.current().findViewById(listId), text) >= 0, 15000, "\"" + text + "\" in the list");
        return host.current().findViewById(listId);
    }

    /** Taps the row whose text holds the text. */
    public static void tapRow(AppHost host, int listId, String text) {
        AbsListView list = listShowing(host, listId, text);
        int position = position(list, text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.step();
    }

    private static int position(View list, String text) {
        if (!(list instanceof AbsListView) || ((AbsListView) list).getAdapter() == null) {
            return -1;
        }
        AbsListView view = (AbsListView) list;
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (texts(view.getAdapter().getView(i, null, view)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
