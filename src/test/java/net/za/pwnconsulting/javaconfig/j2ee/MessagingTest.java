/*
 * Drives the JMS producers against an in-process, non-persistent ActiveMQ broker, with queues and
 * a topic declared in the JNDI environment that setUp builds. The queue test pairs two
 * QueueMessageProducers whose send and receive queues are crossed, so one acts as client and the
 * other as server, and checks selectors, blocking receives and token-based transactions. The retry
 * test binds in JNDI a proxy factory whose connections report JBossMQ as their provider; it closes
 * the real broker connection underneath the producer and checks reconnects, transaction restarts
 * and the wait between failed retries. The remaining tests cover topic publishing and how vendor
 * objects classify JMSExceptions.
 */
package net.za.pwnconsulting.javaconfig.j2ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.ConnectionMetaData;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;

import net.za.pwnconsulting.javaconfig.TestConfig;
import net.za.pwnconsulting.javaconfig.j2ee.jms.JMSIndependantVendor;
import net.za.pwnconsulting.javaconfig.j2ee.jms.JMSMessageComms;
import net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException;
import net.za.pwnconsulting.javaconfig.j2ee.jms.QueueMessageProducer;
import net.za.pwnconsulting.javaconfig.j2ee.jms.TopicMessageProducer;
import net.za.pwnconsulting.javaconfig.j2ee.jms.vendors.JMSIndependantVendorFactory;
import net.za.pwnconsulting.javaconfig.j2ee.jms.vendors.JMSVendorException;
import net.za.pwnconsulting.javaconfig.j2ee.jndi.JNDISupport;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.Before;
import org.junit.Test;

public class MessagingTest
{
	private static final String BROKER = "vm://localhost?broker.persistent=false&broker.useJmx=false";

	/**
	 * Environment for ActiveMQ's JNDI initial context factory: each queue.X or topic.X entry
	 * declares a destination that a lookup of X returns.
	 */
	private Hashtable mEnvironment = new Hashtable();

	@Before
	public void setUp()
	{
		TestConfig.load("J2EE_APP");
		mEnvironment.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		mEnvironment.put(Context.PROVIDER_URL, BROKER);
		mEnvironment.put("queue.Requests", "Requests");
		mEnvironment.put("queue.Replies", "Replies");
		mEnvironment.put("topic.News", "News");
	}

	private String text(Message pMessage) throws JMSException
	{
		return ((TextMessage) pMessage).getText();
	}

	@Test
	public void queueProducerSendsReceivesAndGroupsInTransactions() throws Exception
	{
		// Before init there is no connection, so sendText fails with the not-yet-initialised
		// message.
		QueueMessageProducer vClient = new QueueMessageProducer(mEnvironment);
		try
		{
			vClient.sendText("early", DeliveryMode.NON_PERSISTENT);
			fail();
		}
		catch (JMSProducerException e)
		{
			assertTrue(e.getMessage().contains("has not yet been initialised"));
		}
		// init takes the factory's JNDI name, the queue to send to and the queue to receive from;
		// the server gets the two queues swapped.
		vClient.init("ConnectionFactory", "Requests", "Replies");
		QueueMessageProducer vServer = new QueueMessageProducer(mEnvironment);
		vServer.init("ConnectionFactory", "Replies", "Requests");

		vClient.sendText("order 1", DeliveryMode.NON_PERSISTENT);
		Message vOrder = vServer.receive(5000, null);
		assertEquals("order 1", text(vOrder));
		assertEquals(DeliveryMode.NON_PERSISTENT, vOrder.getJMSDeliveryMode());
		// The reply queue is empty, so receiveNoWait returns null instead of blocking.
		assertNull(vClient.receiveNoWait(null));

		// A receive that ends leaves the connection started for one still waiting
		final Message[] vLate = new Message[1];
		// The waiter blocks for up to 5 s for a message of kind late. The 300 ms sleep lets it
		// start waiting before the non-blocking receive on the same producer runs and ends.
		Thread vWaiter = new Thread(() -> vLate[0] = vClient.receive(5000, "kind = 'late'"));
		vWaiter.start();
		Thread.sleep(300);
		assertNull(vClient.receiveNoWait("kind = 'other'"));
		TextMessage vReply = (TextMessage) vServer.createMessage(JMSMessageComms.JMS_MESSAGE_KIND_TEXT);
		vReply.setText("late reply");
		vReply.setStringProperty("kind", "late");
		long vStart = System.currentTimeMillis();
		vServer.send(vReply);
		vWaiter.join();
		assertEquals("late reply", text(vLate[0]));
		// Less than 4 s must pass, so the waiter got the reply as soon as it was sent and not at
		// its 5 s timeout.
		assertTrue(System.currentTimeMillis() - vStart < 4000);

		// Replies a and b are sent in that order. The selector for b skips a, and the receive
		// without a selector then gets a, which is still queued.
		String[] vKinds = { "a", "b" };
		for (int i = 0; i < vKinds.length; i++)
		{
			TextMessage vMessage = (TextMessage) vServer.createMessage(JMSMessageComms.JMS_MESSAGE_KIND_TEXT);
			vMessage.setText("reply " + vKinds[i]);
			vMessage.setStringProperty("kind", vKinds[i]);
			vServer.send(vMessage);
		}
		assertEquals("reply b", text(vClient.receive(5000, "kind = 'b'")));
		assertEquals("reply a", text(vClient.receive(5000, null)));

		// A transaction is named by its token string. After rollback nothing arrives within 500
		// ms; after commit the message arrives and keeps its delivery mode.
		String vToken = vClient.beginTransaction();
		vClient.sendText(vToken, "lost", DeliveryMode.NON_PERSISTENT);
		vClient.rollbackTransaction(vToken);
		assertNull(vServer.receive(500, null));
		vToken = vClient.beginTransaction();
		vClient.sendText(vToken, "kept", DeliveryMode.NON_PERSISTENT);
		vClient.commitTransaction(vToken);
		vOrder = vServer.receive(5000, null);
		assertEquals("kept", text(vOrder));
		assertEquals(DeliveryMode.NON_PERSISTENT, vOrder.getJMSDeliveryMode());

		try
		{
			// A token that beginTransaction never returned is refused with JMSProducerException.
			vClient.commitTransaction("never-issued");
			fail();
		}
		catch (JMSProducerException e)
		{
		}
		vClient.deinit();
		vServer.deinit();
	}

	/** Calls pMethod on pTarget, throwing what it throws */
	private static Object forward(Object pTarget, Method pMethod, Object[] pArgs) throws Throwable
	{
		// Unwrapping InvocationTargetException lets callers going through the proxies see the
		// exception the broker object threw, not a reflection wrapper.
		try
		{
			return pMethod.invoke(pTarget, pArgs);
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause();
		}
	}

	/** The broker's connection of a JBossMQ factory, which the test closes under the producer */
	private Connection mJBossMQConnection;
	/** Whether the JBossMQ factory refuses new connections */
	private boolean mRefuse;

	@Test
	public void queueProducerRetriesOnABrokenConnection() throws Exception
	{
		// A consumer on Orders that is separate from the producer, used to see what actually
		// reaches the broker.
		Connection vConnection = new ActiveMQConnectionFactory(BROKER).createConnection();
		vConnection.start();
		MessageConsumer vOrders = vConnection.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(new ActiveMQQueue("Orders"));

		// A factory over the broker whose connections name their provider JBossMQ
		ActiveMQConnectionFactory vBrokerFactory = new ActiveMQConnectionFactory(BROKER);
		// Answers JBossMQ to every metadata method, including the provider name.
		ConnectionMetaData vMetaData = (ConnectionMetaData) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { ConnectionMetaData.class }, (pProxy, pMethod, pArgs) -> "JBossMQ");
		// Every factory method except createQueueConnection is forwarded to the broker factory.
		// createQueueConnection fails while mRefuse is set; otherwise it opens a new broker
		// connection, stores it in mJBossMQConnection, and wraps it so getMetaData reports
		// JBossMQ.
		Object vFactory = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { QueueConnectionFactory.class }, (pProxy, pMethod, pArgs) ->
		{
			if (!pMethod.getName().equals("createQueueConnection"))
			{
				return forward(vBrokerFactory, pMethod, pArgs);
			}
			if (mRefuse)
			{
				throw new javax.jms.IllegalStateException("refused");
			}
			mJBossMQConnection = vBrokerFactory.createQueueConnection();
			// The wrapper reads mJBossMQConnection at each call, so every wrapper forwards to the
			// newest broker connection.
			return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { QueueConnection.class }, (pConnection, pConnectionMethod, pConnectionArgs) ->
				pConnectionMethod.getName().equals("getMetaData") ? vMetaData : forward(mJBossMQConnection, pConnectionMethod, pConnectionArgs));
		});
		JNDISupport vJNDI = new JNDISupport();
		vJNDI.rebind("JBossMQConnectionFactory", vFactory);
		vJNDI.rebind("Orders", new ActiveMQQueue("Orders"));

		// With arguments 2 and 200, the test expects at least 2 × 200 = 400 ms to pass when every
		// reconnect is refused.
		QueueMessageProducer vProducer = new QueueMessageProducer(2, 200);
		// A null reply queue makes this a send-only producer.
		vProducer.init("JBossMQConnectionFactory", "Orders", null);
		TextMessage vMessage = (TextMessage) vProducer.createMessage(JMSMessageComms.JMS_MESSAGE_KIND_TEXT);
		vMessage.setText("order 1");
		// The message is created on the old connection, which is then closed; send must still
		// deliver it after reconnecting.
		mJBossMQConnection.close();
		vProducer.send(vMessage);
		assertEquals("order 1", text(vOrders.receive(5000)));
		// A later send also arrives, so the reconnected producer stays usable.
		vProducer.sendText("order 2", DeliveryMode.NON_PERSISTENT);
		assertEquals("order 2", text(vOrders.receive(5000)));

		// In a transaction the retry restarts it on a new session under the same token
		String vToken = vProducer.beginTransaction();
		mJBossMQConnection.close();
		// The transaction has sent nothing yet when the connection breaks, so the retry can
		// restart it, and the commit delivers order 3.
		vProducer.sendText(vToken, "order 3", DeliveryMode.NON_PERSISTENT);
		vProducer.commitTransaction(vToken);
		assertEquals("order 3", text(vOrders.receive(5000)));

		// A transaction that already sent is not restarted: its sends are lost and the caller is told
		vToken = vProducer.beginTransaction();
		vProducer.sendText(vToken, "order 4", DeliveryMode.NON_PERSISTENT);
		mJBossMQConnection.close();
		try
		{
			vProducer.sendText(vToken, "order 5", DeliveryMode.NON_PERSISTENT);
			fail();
		}
		catch (JMSProducerException e)
		{
			assertTrue(e.getMessage().contains("rolled back"));
		}
		// Neither order 4 nor order 5 reaches the queue within 300 ms.
		assertNull(vOrders.receive(300));

		// Reconnects that fail wait between retries
		mRefuse = true;
		// With mRefuse set, each new connection throws IllegalStateException, so every retry
		// fails.
		mJBossMQConnection.close();
		long vStart = System.currentTimeMillis();
		try
		{
			vProducer.sendText("order 6", DeliveryMode.NON_PERSISTENT);
			fail();
		}
		catch (JMSProducerException e)
		{
		}
		assertTrue(System.currentTimeMillis() - vStart >= 400);
		vProducer.deinit();
		vConnection.close();
	}

	@Test
	public void topicProducerPublishes() throws Exception
	{
		Connection vConnection = new ActiveMQConnectionFactory(BROKER).createConnection();
		vConnection.start();
		Session vSession = vConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// The subscriber exists and the connection is started before publishing, because a
		// non-durable topic delivers only to subscribers that are present.
		MessageConsumer vSubscriber = vSession.createConsumer(vSession.createTopic("News"));

		TopicMessageProducer vProducer = new TopicMessageProducer(mEnvironment);
		vProducer.init("ConnectionFactory", "News", null);
		vProducer.sendText("headline", DeliveryMode.NON_PERSISTENT);
		Message vHeadline = vSubscriber.receive(5000);
		assertEquals("headline", text(vHeadline));
		assertEquals(DeliveryMode.NON_PERSISTENT, vHeadline.getJMSDeliveryMode());
		vConnection.close();

		try
		{
			// A topic producer given a reply destination is refused at init with
			// JMSProducerException.
			new TopicMessageProducer(mEnvironment).init("ConnectionFactory", "News", "Replies");
			fail();
		}
		catch (JMSProducerException e)
		{
		}
	}

	@Test
	public void vendorsRecogniseBrokenConnections() throws Exception
	{
		// For IBM MQ, a JMSException counts as broken only with the MQJMS2005 code and a linked
		// exception. The same link under MQJMS1000, or the code with no link, is not broken.
		JMSIndependantVendor vIBM = new JMSIndependantVendorFactory("IBM MQ").getJMSVendor();
		JMSException vBroken = new JMSException("lost", "MQJMS2005");
		vBroken.setLinkedException(new Exception("MQJE001: Completion Code 2, Reason 2009"));
		assertTrue(vIBM.isBrokenConnection(vBroken));
		JMSException vOther = new JMSException("lost", "MQJMS1000");
		vOther.setLinkedException(vBroken.getLinkedException());
		assertFalse(vIBM.isBrokenConnection(vOther));
		assertFalse(vIBM.isBrokenConnection(new JMSException("no link", "MQJMS2005")));

		// For JBossMQ, a javax.jms.IllegalStateException, or a JMSException that links an
		// IOException, counts as broken; a bare JMSException does not.
		JMSIndependantVendor vJBoss = new JMSIndependantVendorFactory("JBossMQ").getJMSVendor();
		assertTrue(vJBoss.isBrokenConnection(new javax.jms.IllegalStateException("closed")));
		JMSException vIO = new JMSException("io");
		vIO.setLinkedException(new IOException("reset"));
		assertTrue(vJBoss.isBrokenConnection(vIO));
		assertFalse(vJBoss.isBrokenConnection(new JMSException("other")));

		try
		{
			// The factory has no vendor named ActiveMQ and throws JMSVendorException.
			new JMSIndependantVendorFactory("ActiveMQ").getJMSVendor();
			fail();
		}
		catch (JMSVendorException e)
		{
		}
	}
}
