package com.dorvodor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Mail always talks SMTP on port 25, so the stand-in server listens there.
 */
public class MailTest {

    private GreenMail smtp;

    @Before
    public void startServer() {
        smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
    }

    @After
    public void stopServer() {
        smtp.stop();
    }

    @Test
    public void sendmailDeliversToTheGivenHostWithTheDefaultSender() throws Exception {
        // With a null sender the message goes out from lsbpm@localhost.
        Mail.sendmail("ann@example.com", null, "Task due", "Please approve.", "127.0.0.1");
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        MimeMessage msg = smtp.getReceivedMessages()[0];
        assertEquals("Task due", msg.getSubject());
        assertEquals("lsbpm@localhost", msg.getFrom()[0].toString());
        assertEquals("ann@example.com", msg.getAllRecipients()[0].toString());
        // Only the start of the body is checked, since the delivered content may carry trailing
        // text.
        assertTrue(((String) msg.getContent()).startsWith("Please approve."));
    }

    @Test
    public void aLaterCallUsesItsOwnHost() throws Exception {
        Mail.sendmail("ann@example.com", null, "first", "1", "127.0.0.2");
        // The first send fails, and the second must not reuse its host: exactly one message
        // arrives, and it is the second.
        Mail.sendmail("bob@example.com", null, "second", "2", "127.0.0.1");
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        assertEquals("second", smtp.getReceivedMessages()[0].getSubject());
    }

    @Test
    public void aSendThatFailsAnswersFalse() {
        // A failed send returns false instead of throwing.
        assertFalse(Mail.sendmail("ann@example.com", null, "lost", "1", "127.0.0.2"));
        assertTrue(Mail.sendmail("ann@example.com", null, "sent", "2", "127.0.0.1"));
    }
}
