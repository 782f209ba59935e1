/*
 * Exercises the mail, HTTP and cron services against servers started inside each test: a GreenMail
 * SMTP server for SMTPMail, a JDK HttpServer and a one-shot socket that answers as an HTTP proxy
 * for HttpClient, and a CronTimer running a counting task. Each server binds port 0 so the OS
 * picks a free port, and the test reads the real port back before using it. setUp loads the Shop
 * configuration as a J2SE application, so every test runs with that context in place.
 */
package net.za.pwnconsulting.javaconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import net.za.pwnconsulting.javaconfig.mail.Attachment;
import net.za.pwnconsulting.javaconfig.mail.EMailException;
import net.za.pwnconsulting.javaconfig.mail.SMTPMail;
import net.za.pwnconsulting.javaconfig.net.HttpClient;
import net.za.pwnconsulting.javaconfig.utils.time.CronTimer;
import net.za.pwnconsulting.javaconfig.utils.time.CronTimerTask;
import net.za.pwnconsulting.javaconfig.utils.time.CrontabException;

import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

public class ServicesTest
{
	@Before
	public void setUp()
	{
		TestConfig.load("J2SE_APP");
	}

	@Test
	public void smtpMailReachesEveryRecipient() throws Exception
	{
		// dynamicPort() lets GreenMail bind any free port; the test reads it back later through
		// getSmtp().getPort().
		GreenMail vGreenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
		vGreenMail.start();
		try
		{
			SMTPMail vMail = new SMTPMail();
			vMail.setMailData("shop@example.com", new String[] { "to@example.com" }, new String[] { "cc@example.com" },
				new String[] { "bcc@example.com" }, "Order", "line 1\\nline 2");
			// Mail data alone is not enough: sending before setMailSettings must fail with
			// IllegalArgumentException, and its message must start with the server-not-specified
			// text.
			try
			{
				vMail.sendEMail();
				fail();
			}
			catch (IllegalArgumentException e)
			{
				assertTrue(e.getMessage().startsWith("The SMTP Server was not specified"));
			}
			vMail.setMailSettings("127.0.0.1", vGreenMail.getSmtp().getPort());
			vMail.sendEMail();

			// GreenMail stores one copy per recipient, so the to, cc and bcc addresses give 3
			// received messages.
			MimeMessage[] vReceived = vGreenMail.getReceivedMessages();
			assertEquals(3, vReceived.length);
			assertEquals("Order", vReceived[0].getSubject());
			// The Java literal passed as the body holds a backslash followed by n, and the test
			// expects SMTPMail to turn it into a CRLF line break; trim() ignores surrounding
			// whitespace.
			assertEquals("line 1\r\nline 2", ((String) vReceived[0].getContent()).trim());
			assertEquals("cc@example.com", vReceived[0].getRecipients(Message.RecipientType.CC)[0].toString());

			// Null cc and bcc arrays are accepted, and this mail goes to the single to address
			// only.
			vMail.setMailData("shop@example.com", new String[] { "to@example.com" }, null, null, "Invoice", "see file");
			vMail.addAttachment(new Attachment("a,b".getBytes(), "text/csv", "invoice.csv"));
			vMail.sendEMail();
			// The loop does not rely on the order of received messages: it starts at index 0 and
			// walks the array until it finds the message whose subject is Invoice.
			MimeMessage vInvoice = vGreenMail.getReceivedMessages()[0];
			for (int i = 0; !vInvoice.getSubject().equals("Invoice"); i++)
			{
				vInvoice = vGreenMail.getReceivedMessages()[i];
			}
			// Once an attachment is added, the content is a multipart: part 0 holds the text body
			// and part 1 the attachment, with its file name and MIME type.
			MimeMultipart vParts = (MimeMultipart) vInvoice.getContent();
			assertEquals(2, vParts.getCount());
			assertEquals("see file", ((String) vParts.getBodyPart(0).getContent()).trim());
			assertEquals("invoice.csv", vParts.getBodyPart(1).getFileName());
			assertTrue(vParts.getBodyPart(1).getContentType().startsWith("text/csv"));

			// vSecured is only configured and never sends; the check is that giving a password
			// with the last flag true does not leave it in the mail.smtp.password system property.
			SMTPMail vSecured = new SMTPMail();
			vSecured.setMailSettings("127.0.0.1", 2525, "shop", "secret", true);
			assertEquals(null, System.getProperty("mail.smtp.password"));
			// vMail still holds the Invoice data and attachment, so this send adds one more
			// message: 3 from the first mail, plus 1, plus 1, gives 5.
			vMail.setMailSettings("127.0.0.1", vGreenMail.getSmtp().getPort());
			vMail.sendEMail();
			assertEquals(5, vGreenMail.getReceivedMessages().length);

			// An address that cannot be parsed must make sendEMail throw the checked
			// EMailException.
			vMail.setMailData("shop@example.com", new String[] { "to@@example" }, null, null, "Bad", "x");
			try
			{
				vMail.sendEMail();
				fail();
			}
			catch (EMailException e)
			{
			}
		}
		finally
		{
			// Stopping in finally releases the port even when an assertion fails.
			vGreenMail.stop();
		}
	}

	@Test
	public void httpClientGetsDirectlyAndThroughAProxy() throws Exception
	{
		// The handler echoes the raw query string back, so the test can see exactly how HttpClient
		// encoded the parameters.
		HttpServer vServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		vServer.createContext("/shop", pExchange ->
		{
			byte[] vBody = ("query " + pExchange.getRequestURI().getRawQuery()).getBytes();
			pExchange.sendResponseHeaders(200, vBody.length);
			pExchange.getResponseBody().write(vBody);
			pExchange.close();
		});
		vServer.start();
		int vPort = vServer.getAddress().getPort();
		try
		{
			// LinkedHashMap keeps insertion order, which fixes the parameter order in the query.
			// The value fish & chips is expected as fish+%26+chips: a space becomes + and &
			// becomes %26. The body is expected back with a \n after its line.
			Map vParams = new LinkedHashMap();
			vParams.put("item", "fish & chips");
			assertEquals("query item=fish+%26+chips\n", new HttpClient().executeGETRequest("127.0.0.1", vPort, "shop", vParams));
			try
			{
				// No context handles /missing, so the server answers 404, and the test expects the
				// client to report that as FileNotFoundException.
				new HttpClient().executeGETRequest("127.0.0.1", vPort, "missing", null);
				fail();
			}
			catch (FileNotFoundException e)
			{
			}
		}
		finally
		{
			vServer.stop(0);
		}

		// Backlog 1 on loopback: this socket accepts exactly one connection and answers it as a
		// proxy would.
		ServerSocket vProxy = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		// StringBuffer is synchronized, so the proxy thread can append to it while the test thread
		// reads it after join.
		final StringBuffer vRequest = new StringBuffer();
		Thread vProxyThread = new Thread(() ->
		{
			try (Socket vSocket = vProxy.accept())
			{
				BufferedReader vReader = new BufferedReader(new InputStreamReader(vSocket.getInputStream()));
				// Reads header lines up to the blank line that ends the request head, or up to end
				// of stream; no request body is read.
				for (String vLine = vReader.readLine(); vLine != null && vLine.length() > 0; vLine = vReader.readLine())
				{
					vRequest.append(vLine).append('\n');
				}
				OutputStream vOut = vSocket.getOutputStream();
				// The HTTP/1.0 response has no Content-Length, so its body ends when
				// try-with-resources closes the socket.
				vOut.write("HTTP/1.0 200 OK\r\n\r\nproxied\r\n".getBytes());
				vOut.flush();
			}
			catch (Exception e)
			{
				// A failure inside the proxy is appended to the captured request, so it appears in
				// the assertion message below.
				vRequest.append(e);
			}
		});
		vProxyThread.start();
		// The target host and port show up only in the request line the proxy receives; the
		// connection itself goes to the local proxy socket.
		String vBody = new HttpClient().executeGETRequest("shop.example", 80, "/", null,
			new HttpClient.ProxyDetails("127.0.0.1", vProxy.getLocalPort(), "user", "password"));
		// join waits at most 5 s, so a stuck proxy thread cannot hang the test.
		vProxyThread.join(5000);
		vProxy.close();
		assertEquals("proxied\n", vBody);
		// Through a proxy the request line must carry the absolute URI, including the explicit
		// port 80, and the Proxy-Authorization header must hold the Base64 of user:password.
		assertTrue(vRequest.toString(), vRequest.toString().startsWith("GET http://shop.example:80/ HTTP/1.0\n"));
		assertTrue(vRequest.toString().contains("Proxy-Authorization: Basic " +
			Base64.getEncoder().encodeToString("user:password".getBytes())));
	}

	/** A task that counts its runs */
	public static class CountingTask extends CronTimerTask
	{
		/**
		 * The test polls this count to see whether the timer has run the task.
		 */
		public int mRuns;

		public CountingTask()
		{
			// The scheduling type is set in the constructor, before the task is handed to
			// schedule.
			setSchedulingType(SCHEDULING_TYPE_CONSTANT_DATE);
		}

		protected void execute()
		{
			mRuns++;
		}
	}

	@Test
	public void cronTimerRunsAndCancelsTasks() throws Exception
	{
		CronTimer vTimer = new CronTimer();
		CountingTask vTask = new CountingTask();
		vTimer.schedule(vTask, "* * * * *");
		// executeImmediately runs the task without waiting for the next minute that * * * * *
		// would fire; the loop then polls for up to 100 × 50 ms = 5 s.
		vTimer.executeImmediately(vTask);
		for (int i = 0; i < 100 && vTask.mRuns == 0; i++)
		{
			Thread.sleep(50);
		}
		assertTrue(vTask.mRuns > 0);
		assertTrue(vTask.getLastExecutionStatus(), vTask.getLastExecutionStatus().startsWith("Successful"));

		// The first cancel succeeds. A second cancel on the same task throws CrontabException, and
		// scheduling a cancelled task again throws IllegalStateException.
		vTimer.cancel(vTask);
		try
		{
			vTimer.cancel(vTask);
			fail();
		}
		catch (CrontabException e)
		{
		}
		try
		{
			vTimer.schedule(vTask, "* * * * *");
			fail();
		}
		catch (IllegalStateException e)
		{
		}
		// The test expects the timer's thread to have ended by the time shutdown returns.
		vTimer.shutdown();
		assertFalse(vTimer.isAlive());
	}
}
