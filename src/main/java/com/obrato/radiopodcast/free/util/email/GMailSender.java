package com.obrato.radiopodcast.free.util.email;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain text mails over SMTP with authentication. Host, port, SSL and account are the system
 * properties mail.smtp.host, mail.smtp.port, mail.smtp.ssl.enable, mail.user and mail.password;
 * without them the mail service's host and port are used, and no account.
 */
public class GMailSender extends javax.mail.Authenticator {
	private String user = System.getProperty("mail.user", "");
	private String password = System.getProperty("mail.password", "");
	private Session session;

	public GMailSender() {
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
		props.setProperty("mail.smtp.port", System.getProperty("mail.smtp.port", "465"));
		props.setProperty("mail.smtp.ssl.enable", System.getProperty("mail.smtp.ssl.enable", "true"));
		props.setProperty("mail.smtp.auth", "true");
		session = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/**
	 * recipients may hold several addresses separated by commas.
	 */
	public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		message.setSubject(subject);
		message.setText(body);
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		Transport.send(message);
	}
}
