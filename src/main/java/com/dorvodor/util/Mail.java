package com.dorvodor.util;

import com.dorvodor.reactor.ReactorProperties;

import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * This class manages all the details of email connectivity.
 */
public class Mail {

    /** name of the mail properties file */
    private static final String MAIL_PROP_FILE = "mail.properties";

    /**
     * Property key to indicate if the default host supports Authentication.
     */
    private static final String MAIL_USE_AUTH = "email.useSMTPAuth";

    /**
     * Property key to indicate the user id for authentication if needed.
     */
    private static final String MAIL_AUTH_USER = "email.userid";

    /**
     * Property key to indicate the password for authentication if needed.
     */
    private static final String MAIL_AUTH_PASS = "email.password";

    /**
     * Property key of mail host.
     */
    private static final String MAIL_HOST = "email.host";

    /**
     * Property key of debug value.
     */
    private static final String MAIL_DEBUG = "email.debug";

    /**
     * Property key of default from address.
     */
    private static final String MAIL_DEFAULT_FROM = "email.default.from";

    /**
     * Loaded once, on first use, without synchronization.
     */
    private static Properties mailProps = null;

    /**
     * Sends mail to a single person.
     * 
     * @param to
     *            address to mail to
     * @param from
     *            sender address
     * @param subject
     *            Mail Subject
     * @param msgText
     *            Message
     * @param host
     *            The mail host; the configured host is used if null or empty.
     * @return true if the mail was sent, false if sending failed (the error is printed).
     */
    public static boolean sendmail(InternetAddress to, InternetAddress from, String subject, String msgText, String host) {

        if (host == null || host.length() <= 0) {
            // If the host is not configured, a null value goes into the Properties below and
            // throws NullPointerException.
            host = getProperties().getProperty(MAIL_HOST);
        }

        if (subject == null || subject.length() <= 0) {
            subject = "";
        }

        if (msgText == null || msgText.length() <= 0) {
            msgText = "";
        }

        boolean debug = false;
        String debugStr = getProperties().getProperty(MAIL_DEBUG);

        // The debug and auth keys must be present, or toLowerCase throws NullPointerException.
        if (debugStr.toLowerCase().equals("true")) {
            debug = true;
        }

        // set up the mail session
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        String useAuthStr = getProperties().getProperty(MAIL_USE_AUTH);
        boolean useAuth = false;
        if (useAuthStr.toLowerCase().equals("true")) {
            useAuth = true;
        }
        Authenticator auth = null;

        if (useAuth) {
            props.put("mail.smtp.auth", "true");

            // authenticate
            auth = new javax.mail.Authenticator() {

                // The credentials are read when the session asks for them, not when the
                // authenticator is created.
                protected PasswordAuthentication getPasswordAuthentication() {
                    String user = getProperties().getProperty(MAIL_AUTH_USER);
                    String pass = getProperties().getProperty(MAIL_AUTH_PASS);
                    return new PasswordAuthentication(user, pass);
                }
            };
        }

        // A new session each time, so that this call's host and auth settings are used.
        Session session = Session.getInstance(props, auth);

        session.setDebug(debug);

        try {

            // create a message
            Message msg = new MimeMessage(session);
            // A null from leaves the message to take the session's default sender.
            msg.setFrom(from);
            InternetAddress[] address = { to };
            msg.setRecipients(Message.RecipientType.TO, address);
            msg.setSubject(subject);
            msg.setSentDate(new Date());
            msg.setText(msgText);

            // send the thing off
            Transport.send(msg);
        } catch (MessagingException mex) {
            // Send failures are reported and answered with false.
            handleException(mex);
            return false;
        }
        return true;
    }

    /**
     * Sends mail to a single person.
     * 
     * @param to
     *            address to mail to
     * @param from
     *            sender address; the configured default is used if null or empty
     * @param subject
     *            Mail Subject
     * @param msgText
     *            Message
     * @param host
     *            The mail host; the configured host is used if null or empty.
     * @return true if the mail was sent, false if not (the error is printed).
     */
    public static boolean sendmail(String to, String from, String subject, String msgText, String host) {

        if (to == null || to.length() == 0) {
            // A blank recipient is only reported; nothing is sent.
            System.err.println("Mail.sendmail(): 'to' address was null or empty, message not sent");
            return false;
        }

        if (from == null || from.length() == 0) {
            from = getProperties().getProperty(MAIL_DEFAULT_FROM);
        }

        try {
            InternetAddress toAddress = new InternetAddress(to);
            // A missing default from property gives null here.
            InternetAddress fromAddress = new InternetAddress(from);

            return sendmail(toAddress, fromAddress, subject, msgText, host);
        } catch (MessagingException mex) {
            handleException(mex);
            return false;
        }
    }

    /**
     * Handle the messaging exception and deal with any sub exceptions.
     */
    protected static void handleException(MessagingException mex) {

        System.err.println("Mail.sendmail(): error sending message");
        System.err.println(mex.getMessage());
        Exception ex = mex.getNextException();

        // Follows the chain of nested MessagingExceptions; the first exception that is not a
        // MessagingException ends the walk.
        while (ex != null) {
            logDetails(ex);
            if (ex instanceof MessagingException) {
                ex = ((MessagingException) ex).getNextException();
            } else {
                ex = null;
            }
        }
    }

    /**
     * This helper method is used to log out potentially useful information when logging exceptions
     */
    protected static void logDetails(Exception ex) {
        // Only send failures have address details; other exceptions log nothing.
        if (ex instanceof SendFailedException) {
            SendFailedException sfex = (SendFailedException) ex;

            Address[] invalid = sfex.getInvalidAddresses();
            if (invalid != null) {
                System.out.println("  ** Invalid Addresses:");
                if (invalid != null) {
                    for (int i = 0; i < invalid.length; i++) {
                        System.out.println("      " + invalid[i]);
                    }
                }
            }

            Address[] validUnsent = sfex.getValidUnsentAddresses();
            if (validUnsent != null) {
                System.out.println("  ** Valid Unsent Addresses:");
                if (validUnsent != null) {
                    for (int i = 0; i < validUnsent.length; i++) {
                        System.out.println("      " + validUnsent[i]);
                    }
                }
            }

            Address[] validSent = sfex.getValidSentAddresses();
            if (validSent != null) {
                System.out.println("  ** Valid Sent Addresses:");
                if (validSent != null) {
                    for (int i = 0; i < validSent.length; i++) {
                        System.out.println("      " + validSent[i]);
                    }
                }
            }
        }
    }

    private static Properties getProperties() {
        if (mailProps == null) {
            // The mail properties file is read through ReactorProperties.
            mailProps = ReactorProperties.getProperties(MAIL_PROP_FILE);
        }
        return mailProps;
    }
}
