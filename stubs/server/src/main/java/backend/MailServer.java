/* Back-end stand-in: the mail server, served GreenMail with SMTP and IMAP on 127.0.0.1. */
package backend;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class MailServer {
    private final GreenMail greenMail;

    MailServer(int smtpPort, int imapPort) {
        greenMail = new GreenMail(new ServerSetup[]{
                new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(imapPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAP)});
        greenMail.start();
    }

    public void addUser(String email, String login, String password) {
        greenMail.setUser(email, login, password);
    }

    /** The port IMAP listens on (the one bound when 0 was asked for). */
    public int imapPort() {
        return greenMail.getImap().getPort();
    }

    public int smtpPort() {
        return greenMail.getSmtp().getPort();
    }

    public GreenMail greenMail() {
        return greenMail;
    }

    void stop() {
        greenMail.stop();
    }
}
