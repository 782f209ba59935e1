/*
 * Builds and sends a MIME message over SMTP using JavaMail. One of the setMailSettings overloads
 * must run first to create the session from the server, port and optional credentials; setMailData
 * then stores the envelope and body and resets the attachment list. After that addAttachment may
 * add files, and sendEMail assembles the message and hands it to Transport. A message without
 * attachments is sent as plain text; with attachments, the text becomes the first part of a
 * multipart body.
 */
package net.za.pwnconsulting.javaconfig.mail;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParseException;

import net.za.pwnconsulting.javaconfig.utils.StringUtils;

public class SMTPMail implements Mail
{
	private String mSMTPServer;
	private String mSMTPPort;

	private String mFrom;
	private String[] mTo;
	private String[] mCC;
	private String[] mBCC;
	private String mSubject;
	private String mData;
	private Session mSession;
	/**
	 * Created by setMailData, so addAttachment and sendEMail must come after setMailData.
	 */
	private List mAttachments;

	public void setMailData(String pFrom, String pTo[], String pCC[], String pBCC[], String pSubject, String pData)
	{
		mFrom = pFrom;
		mTo = pTo;
		mCC = pCC;
		mBCC = pBCC;
		mSubject = pSubject;
		mData = pData;
		mAttachments = new ArrayList();
	}

	public void addAttachment(Attachment pAttachment)
	{
		mAttachments.add(pAttachment);
	}

	public void sendEMail() throws EMailException
	{
		try
		{
			// Checking the server catches a missing setMailSettings call, since the session is
			// only created there.
			if (mSMTPServer == null || mSMTPServer.equals(""))
			{
				throw new IllegalArgumentException("The SMTP Server was not specified.  Call setMailSettings() first.");
			}

			MimeMessage vMessage = new MimeMessage(mSession);

			vMessage.setFrom(new InternetAddress(mFrom));

			if (mTo == null)
			{
				throw new IllegalArgumentException("The To address cannot be null");
			}

			for (int i = 0 ; i < mTo.length ; i++)
			{
				vMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(mTo[i]));
			}

			if (mCC != null)
			{
				for (int i = 0 ; i < mCC.length ; i++)
				{
					vMessage.addRecipient(Message.RecipientType.CC, new InternetAddress(mCC[i]));
				}
			}

			if ( mBCC != null)
			{
				for (int i = 0 ; i < mBCC.length ; i++)
				{
					vMessage.addRecipient(Message.RecipientType.BCC, new InternetAddress(mBCC[i]));
				}
			}

			vMessage.setSentDate( new Date() );
			vMessage.setSubject(mSubject);
			String vData = StringUtils.replaceAll(mData, "\\n", "\n");

			// Without attachments the message is a single text part; otherwise the text goes
			// first, followed by one part per attachment in list order.
			if (mAttachments.size() <= 0)
			{
				vMessage.setText(vData);
			}
			else
			{
				Multipart vMP = new MimeMultipart();

				MimeBodyPart vMBP = new MimeBodyPart();
				vMBP.setText(vData);
				vMP.addBodyPart(vMBP);

				for (int i = 0 ; i < mAttachments.size() ; i++)
				{
					Attachment vAtt = (Attachment)mAttachments.get(i);

					vMBP = new MimeBodyPart();
					// Each attachment's bytes are wrapped as a DataSource so JavaMail can stream
					// them with the declared content type.
					DataSource vDS = new ByteArrayDataSource(vAtt.getData(), vAtt.getContentType());
					vMBP.setDataHandler(new DataHandler(vDS));
					vMBP.setFileName(vAtt.getFileName());
					vMP.addBodyPart(vMBP);
				}

				vMessage.setContent(vMP);
			}

			Transport.send(vMessage);

		} catch (ParseException e)
		{
			throw new EMailException("Error sending mail: " + e.getMessage(), e);
		} catch (MessagingException e)
		{
			throw new EMailException("Error sending mail: " + e.getMessage(), e);
		}
	}

	public void setMailSettings(String pSMTPServer, int pSMTPPort)
	{
		mSMTPServer = pSMTPServer;
		mSMTPPort = Integer.toString(pSMTPPort);

		// Using system properties as defaults lets JVM-wide mail settings apply except where the
		// host and port set here override them.
		Properties vProps = new Properties(System.getProperties());

		vProps.put( "mail.smtp.host", mSMTPServer);
		vProps.put( "mail.smtp.port", mSMTPPort);

		mSession = Session.getInstance(vProps);
	}

	public void setMailSettings(String pSMTPServer, int pSMTPPort, final String pUsername, final String pPassword, boolean pEnableTLS)
	{
		mSMTPServer = pSMTPServer;
		mSMTPPort = Integer.toString(pSMTPPort);

		Properties vProps = new Properties(System.getProperties());

		vProps.put( "mail.smtp.host", mSMTPServer);
		vProps.put( "mail.smtp.port", mSMTPPort);
		vProps.put("mail.smtp.auth", "true");
		vProps.put("mail.smtp.user", pUsername);
		vProps.put("mail.smtp.password", pPassword);
		vProps.put("mail.smtp.starttls.enable", pEnableTLS ? "true" : "false");

		// The Authenticator supplies the captured username and password whenever the session's
		// SMTP authentication asks for them.
		mSession = Session.getInstance(vProps, new Authenticator ()
		{
			protected PasswordAuthentication getPasswordAuthentication ()
			{
		        return new PasswordAuthentication (pUsername, pPassword);
		    }
		});
	}

	public void setMailSettings(String pSMTPServer)
	{
		// Uses port 25 with no authentication.
		setMailSettings(pSMTPServer, 25);
	}
}
