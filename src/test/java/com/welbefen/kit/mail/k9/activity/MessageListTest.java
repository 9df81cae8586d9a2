package com.welbefen.kit.mail.k9.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.icegreen.greenmail.store.StoredMessage;
import com.welbefen.kit.R;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.Mail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.stream.Stream;

import javax.mail.Flags;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
    private final AppHost host = new AppHost();

    @After
    public void purge() {
        Mail.purge();
    }

    /** A message of the inbox opens with its text, and is marked read at the server. */
    @Test
    public void aTappedMessageShowsItsTextAndIsMarkedReadAtTheServer() {
        Mail.deliver("lisi@office.test", "zhangsan@office.test", "周会通知", "周五下午三点开周会");
        Mail.account(host);

        Mail.tapRow(host, R.id.lv_mx_mail_message_list, "周会通知");
        assertTrue(text(R.id.tv_mx_mail_message_body).contains("周五下午三点开周会"));
        assertEquals("周会通知", text(R.id.tv_mx_mail_message_subject));
        StoredMessage stored = Mail.folder("zhangsan@office.test", "INBOX").getMessages().get(0);
        host.until(() -> stored.isSet(Flags.Flag.SEEN), 10000, "the message marked read at the server");
    }

    /** The folder list shows the server's folders; a folder opens with its own messages. */
    @Test
    public void theFolderListOpensAFolderOfTheServer() throws Exception {
        Mail.folder("zhangsan@office.test", "Projects").store(message("项目进度"));
        Mail.account(host).findViewById(R.id.btn_mx_mail_message_list_folders).performClick();
        host.waitFor(FolderList.class);

        Mail.tapRow(host, R.id.lv_mx_mail_folder_list, "Projects");
        host.waitFor(MessageList.class);
        assertEquals("Projects", text(R.id.tv_mx_mail_message_list_title));
        Mail.listShowing(host, R.id.lv_mx_mail_message_list, "项目进度");
    }

    /** A message's attachment is downloaded from the server when tapped and saved under the mail folder for opening. */
    @Test
    public void aTappedAttachmentIsDownloadedAndSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openReportWithAttachment();

        host.current().findViewById(R.id.rl_mx_mail_compose_file_bg).performClick();
        host.until(() -> saved("report.txt") != null, 10000, "the saved attachment");
        assertEquals("本周完成了邮件模块", new String(Files.readAllBytes(saved("report.txt").toPath()), StandardCharsets.UTF_8));
    }

    /** An attachment tapped while storage is unmounted is not saved, and its download progress is no longer polled. */
    @Test
    public void anAttachmentTappedWithStorageUnmountedLeavesNoProgressPolling() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        openReportWithAttachment();
        int timers = timerThreads();

        host.current().findViewById(R.id.rl_mx_mail_compose_file_bg).performClick();
        assertEquals(host.current().getString(R.string.mx_mail_message_view_status_attachment_not_saved), ShadowToast.getTextOfLatestToast());
        host.until(() -> timerThreads() <= timers, 3000, "the progress polling to stop");
    }

    /** A message whose video attachment was downloaded opens again, the video shown by its thumbnail. */
    @Test
    public void aMessageWithADownloadedVideoOpensAgain() throws Exception {
        reopenWithDownloadedVideo();
        View attachments = host.current().findViewById(R.id.ll_mx_mail_message_attachments);
        assertEquals(View.VISIBLE, attachments.findViewById(R.id.attachment_thumbnail_video).getVisibility());
    }

    /** Showing a downloaded video attachment leaves no file of the mail store's attachments open. */
    @Test
    public void aShownVideoAttachmentLeavesNoAttachmentFileOpen() throws Exception {
        reopenWithDownloadedVideo();
        assertEquals(0, openAttachmentFiles());
    }

    /** A weekly report with a text attachment delivered to the inbox and opened, its attachment shown. */
    private void openReportWithAttachment() throws Exception {
        MimeMessage message = message("本周周报");
        MimeBodyPart text = new MimeBodyPart();
        text.setText("周报见附件", "UTF-8");
        MimeBodyPart attachment = new MimeBodyPart();
        attachment.setText("本周完成了邮件模块", "UTF-8");
        attachment.setFileName("report.txt");
        message.setContent(new MimeMultipart(text, attachment));
        message.saveChanges();
        Mail.deliver("zhangsan@office.test", message);
        Mail.account(host);
        Mail.tapRow(host, R.id.lv_mx_mail_message_list, "本周周报");
        host.until(() -> host.texts().contains("report.txt"), 10000, "the attachment");
    }

    /** A message with a video attachment opened, the attachment downloaded, then the message opened again from the inbox. */
    private void reopenWithDownloadedVideo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MimeMessage message = message("会议录像");
        MimeBodyPart text = new MimeBodyPart();
        text.setText("录像见附件", "UTF-8");
        MimeBodyPart attachment = new MimeBodyPart();
        attachment.setContent("录像", "video/mp4");
        attachment.setFileName("meeting.mp4");
        message.setContent(new MimeMultipart(text, attachment));
        message.saveChanges();
        Mail.deliver("zhangsan@office.test", message);
        Mail.account(host);
        Mail.tapRow(host, R.id.lv_mx_mail_message_list, "会议录像");
        host.until(() -> host.texts().contains("meeting.mp4"), 10000, "the attachment");
        host.current().findViewById(R.id.rl_mx_mail_compose_file_bg).performClick();
        host.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("meeting"), 10000, "the saved attachment");
        host.current().onBackPressed();
        Mail.tapRow(host, R.id.lv_mx_mail_message_list, "会议录像");
    }

    /** The open file descriptors of this process that point at a file of the mail store's attachment folders. */
    private static int openAttachmentFiles() throws Exception {
        int open = 0;
        try (Stream<java.nio.file.Path> fds = Files.list(new File("/proc/self/fd").toPath())) {
            for (java.nio.file.Path fd : (Iterable<java.nio.file.Path>) fds::iterator) {
                try {
                    open += String.valueOf(Files.readSymbolicLink(fd).getParent()).endsWith(".db_att") ? 1 : 0;
                } catch (java.io.IOException e) {
                    // closed meanwhile
                }
            }
        }
        return open;
    }

    /** The live threads of java.util.Timer objects. */
    private static int timerThreads() {
        int timers = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            timers += thread.getClass().getName().equals("java.util.TimerThread") && thread.isAlive() ? 1 : 0;
        }
        return timers;
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    private static MimeMessage message(String subject) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress("lisi@office.test"));
        message.setRecipients(javax.mail.Message.RecipientType.TO, "zhangsan@office.test");
        message.setSubject(subject, "UTF-8");
        message.setText(subject, "UTF-8");
        message.saveChanges();
        return message;
    }

    /** The file of that name in the mail attachment folder (one folder per message), or null. */
    private static File saved(String name) {
        try (Stream<java.nio.file.Path> files = Files.walk(new File(MXMail.getAttachmentDefaultPath()).toPath())) {
            return files.filter(p -> p.getFileName().toString().equals(name)).map(java.nio.file.Path::toFile).findFirst().orElse(null);
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
