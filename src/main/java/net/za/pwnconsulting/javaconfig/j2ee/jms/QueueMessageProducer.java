package net.za.pwnconsulting.javaconfig.j2ee.jms;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;

import net.za.pwnconsulting.javaconfig.exceptions.InternalConsistencyException;
import net.za.pwnconsulting.javaconfig.j2ee.jndi.JNDIException;

/**
 * A class that represents a JMS Queue producer for JMS queues as part of a backend system. The class accepts a JNDI environment, which is used to produce a
 * JMS Connection. The class can then be used to produce messages to a specific queue. Here is basic example of using the class:
 * <pre>
 *      Hashtable vHT = new Hashtable();
 *      vHT.put(InitialContext.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
 *      vHT.put(InitialContext.PROVIDER_URL, "t3://localhost:7100");
 *      vHT.put(InitialContext.SECURITY_PRINCIPAL, "<username>");
 *      vHT.put(InitialContext.SECURITY_CREDENTIALS, "<password>");
 *
 *      QueueMessageProducer vQMP = new QueueMessageProducer(5, 1000, vHT);
 *          vQMP.init("tDomain6.tWQCF", "tDomain6.tWQ", null, "", null, "", null); // produce queue
 *      TextMessage vTM = (TextMessage) vQMP.createMessage(1); // text message
 *          vTM.setText("Send message 0");
 *          vQMP.send(vTM);
 * </pre>
 *
 * @see net.za.pwnconsulting.javaconfig.j2ee.jms.AbstractMessageComms#init
 */
public class QueueMessageProducer extends AbstractMessageComms {
    /**
     * Stays null when init() named no produce destination; the send and create methods check this.
     */
    private Queue mSubmitQueue;
    /**
     * Stays null when init() named no consume destination; the receive methods check this.
     */
    private Queue mReceiveQueue;

	/**
	 * This private variable represents all the clients that have requested a transaction. A token is generated upon request and the client's session is stored
	 * under this token (HashMap Key). Any further calls must be accompanied by the token, which allows another client to the QueueMessageProducer to also start
	 * a transaction without interfering with another client that might already have a transaction in progress. It is important to note that clients having the
	 * same token will have to wait until the current transaction of the client that "owns" the token finishes. Once the transaction stops, the entry in the
	 * HashMap is removed.
	 */
	private final Map mTransactionalClients = Collections.synchronizedMap(new HashMap());
	/** The tokens of the transactions that have sent or received a message, which a broken connection loses */
	private final Set mTransactionsWithWork = Collections.synchronizedSet(new HashSet());
	/**
	 * SecureRandom is thread-safe, and tokens drawn from it cannot be predicted from earlier ones.
	 */
	private static Random RANDOM = new SecureRandom();
	/**
	 * Upper bound on simultaneously open transactional sessions, each of which holds a session on
	 * the shared connection.
	 */
	private static final int MAX_CONCURRENT_TRANSACTIONS = 1000;
	/** The number of receives in progress, for which the shared connection stays started */
	private int mActiveReceivers;

	/**
	 * A constructor for the class that will not initialise the class with a destination or queue. The maximum number of retries is set to 3 attempts and the
	 * retry wait is set to 1000 ms.
	 *
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if there is a problem using JNDI to initialise this class
	 */
	public QueueMessageProducer() throws JMSProducerException {
		super(BROKEN_CON_RETRY_COUNT, BROKEN_CON_RETRY_WAIT);
	}

	/**
	 * A constructor for the class that will not initialise the class with a destination the JMS connection with. The JMS connection used does not have associated
	 * with it any security or other configuration details to aid in the creation of the destination.
	 *
	 * @param pBrokenConRetryCount The number of times to retry a message send/receive attempt. Should be greater than 1.
	 * @param pBrokenConRetryWait  The number of milliseconds to wait before another retry attempt is made. Should be greater than 0.
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if there is a problem using JNDI to initialise this class
	 */
	public QueueMessageProducer(int pBrokenConRetryCount, int pBrokenConRetryWait) throws JMSProducerException {
		super(pBrokenConRetryCount, pBrokenConRetryWait);
	}

	/**
	 * A constructor for the class that will lookup the specified Queue using the JNDI configuration passed in. The maximum number of retries is set to 3
	 * attempts and the retry wait is set to 1000 ms.
	 *
	 * @param pEnvironment The JNDI configuration that is used to connect to the JMS bus.
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if there is a problem using JNDI to initialise this class
	 */
	public QueueMessageProducer(Hashtable pEnvironment) throws JMSProducerException {
		super(BROKEN_CON_RETRY_COUNT, BROKEN_CON_RETRY_WAIT, pEnvironment);
	}

	/**
	 * The class that will lookup the specified Queue using the JNDI configuration passed in.
	 *
	 * @param pBrokenConRetryCount The number of times to retry a message send/receive attempt. Should be greater than 1.
	 * @param pBrokenConRetryWait  The number of milliseconds to wait before another retry attempt is made. Should be greater than 0.
	 * @param pEnvironment  The JNDI configuration that is used to connect to the JMS bus.
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if there is a problem using JNDI to initialise this class
	 */
	public QueueMessageProducer(int pBrokenConRetryCount, int pBrokenConRetryWait, Hashtable pEnvironment) throws JMSProducerException {
		super(pBrokenConRetryCount, pBrokenConRetryWait, pEnvironment);
	}

	/**
	 * Begins a transaction which can then be used to group JMS message sends/receives into a logical transactional unit. The client is given a token that
	 * represents the transaction and must be used in the subsequent calls to send, receive or commit/rollback. The token must be stored for use in such calls or
	 * the token is lost. Once committed or rolled back, the token is released and cannot be used to group transactions anymore.
	 *
	 * @return The token to be used in subsequent calls
	 */
	public String beginTransaction() {
		// A null token makes beginTransactionInternal() generate a fresh one.
		return beginTransactionInternal(null);
	}

	private String beginTransactionInternal(String pToken) {
		if (!mInitialised) {
			throw new JMSProducerException("QueueMessageProducer has not yet been initialised - i.e. init() has not yet been called");
		}

		String vToken;

		// A non-blank token means the session of an existing transaction is being replaced. A
		// null, empty or whitespace-only token starts a new transaction.
		if ((pToken != null) && (!pToken.trim().equals(""))) {
			// We were given a token, which means that we are trying to reconnect to the JMS broker. We need to find the original
			// reference to the token and use that to synchronize, so no other thread uses it while it is busy reconnecting.
			vToken = mTransactionalClients.containsKey(pToken) ? resolveOriginalReference(pToken) : pToken;
		} else {
			vToken = generateNewToken();

			// 128 random bits make a repeat practically impossible, but a repeat would hand one
			// session to two clients.
			if (mTransactionalClients.containsKey(vToken)) {
				// This should NEVER happen but it's a trivial check so keep it.
				throw new InternalConsistencyException("Duplicate token generated - this is never supposed to happen.");
			}

			// Only new tokens count toward the limit; replacing the session of an existing token
			// is never refused. The map never grows past MAX_CONCURRENT_TRANSACTIONS entries
			// through this path alone.
			if (mTransactionalClients.size() >= MAX_CONCURRENT_TRANSACTIONS) {
				throw new JMSProducerException("The maximum concurrent transaction threshold of [" + MAX_CONCURRENT_TRANSACTIONS + "] has been exceeded - refusing to start new " +
						"transaction");
			}
		}

		// We sync on the token to make sure that the transaction can't be interfered with while this method
		// is running.
		synchronized (vToken) {
			int vRetryCount = 0;

			// The loop only ends by returning or by an exception from handlePotentialBrokenCon().
			while (true) {
				try {
					// The first argument makes the session transacted; JMS ignores the acknowledge
					// mode for transacted sessions, so -1 is never used as a mode. Its work only
					// takes effect on commit() or rollback().
					QueueSession vQueueSession = ((QueueConnection) mCon).createQueueSession(true, -1);

					// We synchronize on the list of transactional clients only for a very short moment, since the rest of the method is
					// synchronized on given token only - thus decreasing waiting time in other threads.
					synchronized (mTransactionalClients) {
						// On a reconnect this put replaces the previous session stored under the
						// same token.
						mTransactionalClients.put(vToken, vQueueSession);
					}

					return vToken;
				} catch (JMSException e) {
					vRetryCount = handlePotentialBrokenCon(vRetryCount, e);
				}
			}
		}
	}

	/**
	 * Tries to resolve the given token to the original token that was used to synchronize the transaction.
	 *
	 * @param pToken The token to search for
	 * @return The resolved token
	 */
	private String resolveOriginalReference(String pToken) {
		// Iterating the key set of a synchronizedMap must be done while holding the map's own
		// lock. Without it, a concurrent put or remove can throw ConcurrentModificationException.
		synchronized (mTransactionalClients) {
			// The given token could be a different String instance, thus a different reference in memory, so we have to
			// search by string comparison and not reference comparison.

			for (Iterator vI = mTransactionalClients.keySet().iterator(); vI.hasNext();) {
				String vKey = (String) vI.next();

				// The key instance is returned rather than pToken, because synchronized blocks
				// lock on object identity. Every caller must lock the same String instance to
				// exclude each other.
				if (vKey.equals(pToken)) {
					return vKey;
				}
			}
		}

		// This should never happen
		throw new InternalConsistencyException("Could not find token [" + pToken + "] in internal token list");
	}

	/**
	 * Commits the current transaction, putting all the sent or received messages into a logical group (transaction).
	 *
	 * @param pToken The token obtained when the transaction was started.
	 */
	public void commitTransaction(String pToken) {
		if (!mInitialised) {
			throw new JMSProducerException("QueueMessageProducer has not yet been initialised - i.e. init() has not yet been called");
		}

		// If another thread removes the token between this check and resolveOriginalReference(),
		// an InternalConsistencyException is thrown instead of this message.
		if (!mTransactionalClients.containsKey(pToken)) {
			throw new JMSProducerException("Could not commit the transaction since the token [" + pToken + "] is not part of an active transaction");
		}

		// Also synchronize to be thread-safe and make sure that no other thread started a transaction - should never happen, but let's be safe.
		synchronized (resolveOriginalReference(pToken)) {
			// The token is removed and the session closed in the finally block, so a failed commit
			// still ends the transaction and frees its slot.
			try {
				// get() compares by equals(), so any String instance of the token finds the
				// session.
				QueueSession vQueueSession = (QueueSession) mTransactionalClients.get(pToken);

				try {
					vQueueSession.commit();
				} finally {
					synchronized (mTransactionalClients) {
						mTransactionalClients.remove(pToken);
						// The work marker goes with the token, so mTransactionsWithWork never
						// holds tokens that have ended.
						mTransactionsWithWork.remove(pToken);
					}

					// The session is closed after it has left the map, so no other call can pick
					// it up while it closes.
					vQueueSession.close();
				}
			} catch (JMSException e) {
				// Not retried - the caller gets the error.
				throw new JMSProducerException("Could not commit the transaction: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Rolls back the current transaction, discarding all the messages sent or received within it.
	 *
	 * @param pToken The token obtained when the transaction was started.
	 */
	public void rollbackTransaction(String pToken) {
		if (!mInitialised) {
			throw new JMSProducerException("QueueMessageProducer has not yet been initialised - i.e. init() has not yet been called");
		}

		if (!mTransactionalClients.containsKey(pToken)) {
			throw new JMSProducerException("Could not roll back the transaction since the token [" + pToken + "] is not part of an active transaction");
		}

		// Also synchronize to be thread-safe and make sure that no other thread started a transaction - should never happen, but let's be safe.
		synchronized (resolveOriginalReference(pToken)) {
			// As in commit, the token is released even if rollback() fails, and a later call with
			// it is refused.
			try {
				QueueSession vQueueSession = (QueueSession) mTransactionalClients.get(pToken);

				try {
					vQueueSession.rollback();
				} finally {
					synchronized (mTransactionalClients) {
						mTransactionalClients.remove(pToken);
						mTransactionsWithWork.remove(pToken);
					}

					vQueueSession.close();
				}
			} catch (JMSException e) {
				// Not retried - the caller gets the error.
				throw new JMSProducerException("Could not roll back the transaction: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Does the work of getting the connection to the JMS provider ready to receive and send messages.
	 *
	 * @return A connection to the JMS provider.
	 * @param pConnectionFactoryName The name of the conection factory that will be initialised from the JNDI configuration
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if the connection could not be created
	 * @see net.za.pwnconsulting.javaconfig.j2ee.jms.AbstractMessageComms#getConnection
	 */
	protected Connection getConnection(String pConnectionFactoryName) throws JMSProducerException {
		try {
			QueueConnectionFactory vCF = (QueueConnectionFactory) mJNDI.lookup(pConnectionFactoryName);

			return vCF.createQueueConnection();
		} catch (JNDIException e) {
			throw new JMSProducerException("Could not lookup the ConnectionFactory [" + pConnectionFactoryName + "] in the JNDI tree: " + e.getMessage(), e);
		} catch (JMSException e) {
			// The provider's underlying cause is often only in the linked exception, so its
			// message is added when present.
			String vLinkedError = ((e.getLinkedException() != null) ? e.getLinkedException().getMessage() : "<<Linked Exception not available>>");

			throw new JMSProducerException("Could not create the queue connection for ConnectionFactory [" + pConnectionFactoryName + "] in the JNDI tree: " + e.getMessage() + ", " +
					"Linked Exception: " + vLinkedError, e);
		}
	}

	/**
	 * Does the work of lookup up the necessary Queue destinations from JNDI and instantiates them for use. If pProduceDestination or pConsumeDestination is
	 * null, the corresponding destination object is not instantiated.
	 *
	 * @param pProduceDestination The name of the queue that will be used for producing messages to.
	 * @param pConsumeDestination The name of the queue used for consuming messages.
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if the destination(s) could not be instantiated
	 */
	protected void initDestination(String pProduceDestination, String pConsumeDestination) throws JMSProducerException {
		// A destination can only be looked up once a connection exists; a null name is simply
		// skipped.
		if ((mCon == null) && (pProduceDestination != null)) {
			throw new JMSProducerException("Could not initialize queue [" + pProduceDestination + "] because the QueueMessageProducer class was not initialized");
		}

		if ((mCon == null) && (pConsumeDestination != null)) {
			throw new JMSProducerException("Could not initialize queue [" + pConsumeDestination + "] because the QueueMessageConsumer class was not initialized");
		}

		// At least one of the two destinations must be named. For example, "inQ" and "outQ"
		// produce "Could not lookup the Queue(s) [inQ,outQ] ..." when a lookup fails.
		if ((pProduceDestination == null) && (pConsumeDestination == null)) {
			throw new JMSProducerException("Could not initialize queues because none were specified");
		}

		try {
			if (pProduceDestination != null) {
				mSubmitQueue = (Queue) mJNDI.lookup(pProduceDestination);
			}

			if (pConsumeDestination != null) {
				mReceiveQueue = (Queue) mJNDI.lookup(pConsumeDestination);
			}
		} catch (JNDIException e) {
			StringBuffer vMsg = new StringBuffer("Could not lookup the Queue(s) [");

			if (pProduceDestination != null) {
				vMsg.append(pProduceDestination);
			}

			if (pConsumeDestination != null) {
				if (pProduceDestination != null) {
					vMsg.append(",");
				}

				vMsg.append(pConsumeDestination);
			}

			vMsg.append("] in the JNDI tree: ").append(e.getMessage());

			throw new JMSProducerException(vMsg.toString(), e);
		}
	}

	/**
	 * Sends the specified message using default priority, time-to-live and delivery mode values to the produce queue of this producer.
	 *
	 * @param pMessage The message to send.
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if the message could not be sent without retries or other error conditions.
	 */
	public void send(Message pMessage) throws JMSProducerException {
		send(pMessage, 0);
	}

	/**
	 * Sends the specified message to the produce queue of this producer with the given delivery mode.
	 *
	 * @param pMessage The message to send.
	 * @param pDeliveryMode DeliveryMode.PERSISTENT or DeliveryMode.NON_PERSISTENT, or 0 for the sender's default.
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if the message could not be sent without retries or other error conditions.
	 */
	private void send(Message pMessage, int pDeliveryMode) throws JMSProducerException {
		if (!mInitialised) {
			throw new JMSProducerException("QueueMessageProducer has not yet been initialised - i.e. init() has not yet been called");
		}

		if (mSubmitQueue == null) {
			throw new JMSProducerException("Could not send message to queue [" + mProduceDestination + "] because the QueueMessageProducer class was not initialized");
		}

		int vRetryCount = 0;

		while (true) {
			try {
				// A new non-transacted session is made on each attempt, so a retry never reuses a
				// session from a broken connection.
				QueueSession vSession = ((QueueConnection) mCon).createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);

				try {
					QueueSender vSender = vSession.createSender(mSubmitQueue);

					// JMS defines NON_PERSISTENT as 1 and PERSISTENT as 2, so 0 can mean that the
					// sender keeps its default mode.
					if (pDeliveryMode != 0) {
						vSender.setDeliveryMode(pDeliveryMode);
					}

					try {
						vSender.send(pMessage);
					} finally {
						vSender.close();
					}
				} finally {
					vSession.close();
				}

				return;
			} catch (JMSException e) {
				vRetryCount = handlePotentialBrokenCon(vRetryCount, e);
			}
		}
	}

	/**
	 * Sends the specified message using default priority, time-to-live and delivery mode values to the produce queue of this producer, as part of a transaction.
	 *
	 * @param pToken   The token obtained from beginTransaction().
	 * @param pMessage The message to send.
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if the message could not be sent without retries or other error conditions.
	 */
	public void send(String pToken, Message pMessage) throws JMSProducerException {
		send(pToken, pMessage, 0);
	}

	/**
	 * Sends the specified message to the produce queue of this producer with the given delivery mode, as part of a transaction.
	 *
	 * @param pToken   The token obtained from beginTransaction().
	 * @param pMessage The message to send.
	 * @param pDeliveryMode DeliveryMode.PERSISTENT or DeliveryMode.NON_PERSISTENT, or 0 for the sender's default.
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if the message could not be sent without retries or other error conditions.
	 */
	private void send(String pToken, Message pMessage, int pDeliveryMode) throws JMSProducerException {
		if (!mInitialised) {
			throw new JMSProducerException("QueueMessageProducer has not yet been initialised - i.e. init() has not yet been called");
		}

		if (mSubmitQueue == null) {
			throw new JMSProducerException("Could not send message to queue [" + mProduceDestination + "] because the QueueMessageProducer class was not initialized");
		}

		if (!mTransactionalClients.containsKey(pToken)) {
			throw new JMSProducerException("Could not send the message as part of a transaction since the token [" + pToken + "] is not part of an active transaction");
		}

		// Make sure that no other thread is in the middle of completing/rolling back the current transaction while this one is adding a message.
		synchronized (resolveOriginalReference(pToken)) {
			int vRetryCount = 0;

			while (true) {
				try {
					// A retry count above zero means a failed attempt just ran the rollback below,
					// whose finally removes the token's entry. The entry is recreated here under
					// the same token before the session is used again.
					if (vRetryCount > 0) {
						// We've had a broken con, so we restart the transaction on the given token, since we might have lost the old pooled connection
						// that the transaction was happening on.
						beginTransactionInternal(pToken); // resets the client session and puts it in the HashMap with the same token
					}

					// The session is looked up again on each pass, since a reconnect has just
					// replaced it.
					QueueSession vQueueSession = (QueueSession) mTransactionalClients.get(pToken);

					// We don't synchronize on the session. All the methods that use the session do so in blocks synchronized on
					// the passed in token, so only one thread per token gets here.
					QueueSender vSender = vQueueSession.createSender(mSubmitQueue);

					if (pDeliveryMode != 0) {
						vSender.setDeliveryMode(pDeliveryMode);
					}

					try {
						vSender.send(pMessage);
						// Recorded before the sender is closed. If close() then fails, the message
						// still counts as work, and the transaction is reported as rolled back
						// instead of being retried without it.
						mTransactionsWithWork.add(pToken);
					} finally {
						vSender.close();
					}

					return; // Success
				} catch (JMSException e) {
					// Read before the rollback, because rollbackTransaction() removes the token
					// from mTransactionsWithWork as well as from mTransactionalClients.
					boolean vHadWork = mTransactionsWithWork.contains(pToken);

					try {
						// The Session the token was received with could have become invalid and cannot be used for this transaction.
						// The only option is to start again and reset the session.
						rollbackTransaction(pToken); // Will rollback the session then close and remove it.
					} catch (Exception eRBE) {
						// Ignore - making sure the rollback is okay.
					}

					// Called before the vHadWork check, so any exception it raises reaches the
					// caller instead of the rolled-back message. Its return value is the retry
					// count for the next pass.
					vRetryCount = handlePotentialBrokenCon(vRetryCount, e);

					// With no earlier work, the rollback lost nothing. The loop then opens a new
					// session under the same token and repeats this step on it.
					if (vHadWork) {
						// A new transaction would commit only the rest of the work, so the caller must start again.
						throw new JMSProducerException("The transaction [" + pToken + "] was rolled back because its session broke: " + e.getMessage(), e);
					}
				}
			}
		}
	}

	/**
	 * Sends the specified message using default priority, time-to-live and delivery mode values to the destination queue of this producer. After that, listens
	 * at the receive queue for a reply message that matches the pMessageSelector, or if pMessageSelector is null, any reply message.
	 *
	 * @param pMessage        The message to send.
	 * @param pTimeout        The amount of time in milliseconds to wait for a reply before giving up.
	 * @param pMessageSelector The filter to apply to messages
	 * @return The message received, or null if none was received in time.
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if the message could not be sent or received
	 */
	public Message sendAndReceive(Message pMessage, int pTimeout, String pMessageSelector) throws JMSProducerException {
		// The send is non-transacted and commits at once, so a reply to it can arrive while
		// receive() waits.
		send(pMessage);

		return receive(pTimeout, pMessageSelector);
	}

	/**
	 * Sends the specified message using default priority, time-to-live and delivery mode values to the destination queue of this producer. After that, listens
	 * at the receive queue for a reply message that matches the pMessageSelector, or if pMessageSelector is null, any reply message.
	 *
	 * @param pToken   The token obtained from beginTransaction().
	 * @param pMessage The message to send.
	 * @param pTimeout The amount of time in milliseconds to wait for a reply before giving up.
	 * @param pMessageSelector The filter to apply to messages
	 * @return The message received, or null if none was received in time.
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if the message could not be sent or received
	 */
	public Message sendAndReceive(String pToken, Message pMessage, int pTimeout, String pMessageSelector) throws JMSProducerException {
		send(pToken, pMessage);

		return receive(pToken, pTimeout, pMessageSelector);
	}

	/**
	 * Receives the message on the receive queue of this QueueMessageProducer class when pMessageSelector is null or a message that matches the pMessageSelector criteria
	 * when it is not null.  If no message is present, waits the specified number of milliseconds until a message becomes present.
	 * The receiving is done in AUTO_ACKNOWLEDGE mode.
	 *
	 * @param pTimeout        The amount of time in milliseconds to wait for a reply before giving up.
	 * @param pMessageSelector The filter to apply when looking for messages to consume.
	 * @return The message received, or null if none was received in time.
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if the message could not be received without retries or other error conditions.
	 */
	public Message receive(int pTimeout, String pMessageSelector) throws JMSProducerException {
		return receiveInternal(pTimeout, pMessageSelector, false);
	}

	/**
	 * Receives the message on the receive queue of this QueueMessageProducer class when pMessageSelector is null or a message that matches the pMessageSelector criteria
	 * when it is not null.  If no message is present, waits the specified number of milliseconds until a message becomes present.
	 * The receiving is done as part of the transaction of the given token.
	 *
	 * @param pToken       The token obtained from beginTransaction().
	 * @param pTimeout        The amount of time in milliseconds to wait for a reply before giving up.
	 * @param pMessageSelector The filter to apply when looking for messages to consume.
	 * @return The message received, or null if none was received in time.
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if the message could not be received without retries or other error conditions.
	 */
	public Message receive(String pToken, int pTimeout, String pMessageSelector) throws JMSProducerException {
		return receiveInternal(pToken, pTimeout, pMessageSelector, false);
	}

	/**
	 * Receives the message on the receive queue of this QueueMessageProducer class when pMessageSelector is null or a message that matches the pMessageSelector criteria. But
	 * it does not wait like receive(), but rather returns immediately, and thus may return null.  The receiving is done in AUTO_ACKNOWLEDGE mode.
	 *
	 * @param pMessageSelector The filter to apply when looking for messages to consume.
	 * @return The message received, or null if none was received in time.
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if the message could not be received without retries or other error conditions.
	 */
	public Message receiveNoWait(String pMessageSelector) throws JMSProducerException {
		return receiveInternal(-1, pMessageSelector, true);
	}

	/**
	 * Receives the message on the receive queue of this QueueMessageProducer class when pMessageSelector is null or a message that matches the pMessageSelector criteria. But
	 * it does not wait like receive(), but rather returns immediately, and thus may return null.  The receiving is done as part of the transaction of the
	 * given token.
	 *
	 * @param pToken       The token obtained from beginTransaction().
	 * @param pMessageSelector The filter to apply when looking for messages to consume.
	 * @return The message received, or null if none was received in time.
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if the message could not be received without retries or other error conditions.
	 */
	public Message receiveNoWait(String pToken, String pMessageSelector) throws JMSProducerException {
		return receiveInternal(pToken, -1, pMessageSelector, true);
	}

	/**
	 * Method that receives messages from the receive queue. Handles broken connection scenarios and can therefore tell the difference between dud connections
	 * and actual No Message Available scenarios.
	 *
	 * @param pTimeout The amount of time in milliseconds to wait for a reply before giving up.
	 * @param pMessageSelector The filter to apply when looking for messages to consume.
	 * @param pReturnImmediately If this is true, the method uses receiveNoWait() and ignores pTimeout.
	 * @return The message received
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if the message could not be received without retries or other error conditions.
	 */
	private Message receiveInternal(int pTimeout, String pMessageSelector, boolean pReturnImmediately) throws JMSProducerException {
		if (!mInitialised) {
			throw new JMSProducerException("QueueMessageProducer has not yet been initialised - i.e. init() has not yet been called");
		}

		Message vMsg = null;

		if (mReceiveQueue == null) {
			throw new JMSProducerException("Could not receive message on queue [" + mConsumeDestination + "] because the QueueMessageConsumer class was not " +
					"initialized for receiving messages");
		}

		int vRetryCount = 0;

		while (true) {
			try {
				// A fresh auto-acknowledge session is made per attempt, so the message is
				// acknowledged when receive() returns it.
				QueueSession vSession = ((QueueConnection) mCon).createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);

				try {
					QueueReceiver vReceiver = vSession.createReceiver(mReceiveQueue, pMessageSelector);

					try {
						// Messages are only delivered on a started connection, and the connection
						// is shared by every receiving thread. Start and count happen under one
						// lock so the stop below cannot interleave with them.
						synchronized (this) {
							mCon.start();
							mActiveReceivers++;
						}

						try {
							if (pReturnImmediately) {
								vMsg = vReceiver.receiveNoWait();
							} else {
								// Under JMS a timeout of 0 blocks until a message arrives, and a
								// null return means the timeout ran out.
								vMsg = vReceiver.receive(pTimeout);
							}
						} finally {
							try {
								synchronized (this) {
									// The connection stops only when the last concurrent receive
									// ends. With two receives in progress the count goes 2, then 1
									// (still started), then 0 (stopped). The decrement runs before
									// stop(), so a failing stop still leaves the count right.
									if (--mActiveReceivers == 0) {
										mCon.stop(); // Stop the connection even if receiving failed, once no other receive waits on it.
									}
								}
							} catch (Exception ignore) {
								// Cleanup as much as possible. This is especially important if the connection was closed.
							}
						}
					} finally {
						vReceiver.close();
					}
				} finally {
					vSession.close();
				}

				return vMsg;
			} catch (JMSException e) {
				vRetryCount = handlePotentialBrokenCon(vRetryCount, e);
			}
		}
	}

	/**
	 * Method that receives messages from the receive queue, with the specified pToken. Handles broken connection scenarios and can therefore tell the
	 * difference between dud connections and actual No Message Available scenarios.
	 *
	 * @param pToken   The token obtained from beginTransaction().
	 * @param pTimeout  The amount of time in milliseconds to wait for a reply before giving up.
	 * @param pMessageSelector The filter to apply when looking for messages to consume.
	 * @param pReturnImmediately If this is true, the method uses receiveNoWait() and ignores pTimeout.
	 * @return The message received
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if the message could not be received without retries or other error conditions.
	 */
	private Message receiveInternal(String pToken, int pTimeout, String pMessageSelector, boolean pReturnImmediately) throws JMSProducerException {
		if (!mInitialised) {
			throw new JMSProducerException("QueueMessageProducer has not yet been initialised - i.e. init() has not yet been called");
		}

		Message vMsg = null;

		if (mReceiveQueue == null) {
			throw new JMSProducerException("Could not receive message on queue [" + mConsumeDestination + "] because the QueueMessageConsumer class was not " +
					"initialized for receiving messages");
		}

		if (!mTransactionalClients.containsKey(pToken)) {
			throw new JMSProducerException("Could not receive a message as part of a transaction since the token [" + pToken + "] is not part of an active transaction");
		}

		// Make sure that no other thread is in the middle of completing/rolling back the current transaction while this one is adding a message.
		synchronized (resolveOriginalReference(pToken)) {
			int vRetryCount = 0;

			while (true) {
				try {
					if (vRetryCount > 0) {
						// We've had a broken con, so we restart the transaction on the given token, since we might have lost the old pooled connection
						// that the transaction was happening on.
						beginTransactionInternal(pToken); // resets the client session and puts it in the HashMap with the same token
					}

					QueueSession vQueueSession = (QueueSession) mTransactionalClients.get(pToken);
					// The selector is applied by the receiver; a null selector accepts any message
					// on the queue.
					QueueReceiver vReceiver = vQueueSession.createReceiver(mReceiveQueue, pMessageSelector);

					try {
						synchronized (this) {
							mCon.start();
							mActiveReceivers++;
						}

						try {
							if (pReturnImmediately) {
								vMsg = vReceiver.receiveNoWait();
							} else {
								vMsg = vReceiver.receive(pTimeout);
							}
						} finally {
							try {
								synchronized (this) {
									if (--mActiveReceivers == 0) {
										mCon.stop(); // Stop the connection even if receiving failed, once no other receive waits on it.
									}
								}
							} catch (Exception ignore) {
								// Cleanup as much as possible. This is especially important if the connection was closed.
							}
						}
					} finally {
						vReceiver.close();
					}

					// Only a received message counts as work; an empty receive leaves the
					// transaction as it was.
					if (vMsg != null) {
						mTransactionsWithWork.add(pToken);
					}

					return vMsg; // Success
				} catch (JMSException e) {
					boolean vHadWork = mTransactionsWithWork.contains(pToken);

					try {
						// The Session the token was received with could have become invalid and cannot be used for this transaction.
						// The only option is to start again and reset the session.
						rollbackTransaction(pToken); // Will rollback the session then close and remove it.
					} catch (Exception eRBE) {
						// Ignore - making sure the rollback is okay.
					}

					vRetryCount = handlePotentialBrokenCon(vRetryCount, e);

					// The work from before the broken session was rolled back, so a new
					// transaction would commit only part of it.
					if (vHadWork) {
						// A new transaction would commit only the rest of the work, so the caller must start again.
						throw new JMSProducerException("The transaction [" + pToken + "] was rolled back because its session broke: " + e.getMessage(), e);
					}
				}
			}
		}
	}

	/**
	 * Produces a text message to the destination defined in the connection of the class. This is a convenience method rather than doing all the work associated
	 * with getting a connection, creating a session, creating a producer, creating a message and then sending the message.
	 *
	 * @param pMessage     The text message that will be sent to the queue.
	 * @param pDeliveryMode Should specify either DeliveryMode.PERSISTENT or DeliveryMode.NON_PERSISTENT.
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if the message could not be created or sent
	 */
	public void sendText(String pMessage, int pDeliveryMode) throws JMSProducerException {
		if (!mInitialised) {
			throw new JMSProducerException("QueueMessageProducer has not yet been initialised - i.e. init() has not yet been called");
		}

		try {
			TextMessage vTM = (TextMessage) createMessage(JMS_MESSAGE_KIND_TEXT);

			// A send sets the JMSDeliveryMode header itself, so the mode that takes effect is the
			// one passed to send() below.
			vTM.setJMSDeliveryMode(pDeliveryMode);
			vTM.setText(pMessage);

			// The mode is passed on so the sender applies it.
			send(vTM, pDeliveryMode);
		} catch (JMSException e) {
			throw new JMSProducerException("Could not send the message to the queue [" + mProduceDestination + "] because: " + e.getMessage(), e);
		}
	}

	/**
	 * Produces a text message to the destination defined in the connection of the class. This is a convenience method rather than doing all the work associated
	 * with getting a connection, creating a session, creating a producer, creating a message and then sending the message.
	 *
	 * @param pToken       The token obtained from beginTransaction().
	 * @param pMessage     The text message that will be sent to the queue.
	 * @param pDeliveryMode Should specify either DeliveryMode.PERSISTENT or DeliveryMode.NON_PERSISTENT.
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if the message could not be created or sent
	 */
	public void sendText(String pToken, String pMessage, int pDeliveryMode) throws JMSProducerException {
		if (!mInitialised) {
			throw new JMSProducerException("QueueMessageProducer has not yet been initialised - i.e. init() has not yet been called");
		}

		if (!mTransactionalClients.containsKey(pToken)) {
			throw new JMSProducerException("Could not send the text message as part of a transaction since the token [" + pToken + "] is not part of an active transaction");
		}

		// Make sure that no other thread is in the middle of completing/rolling back the current transaction while this one is adding a message.
		synchronized (resolveOriginalReference(pToken)) {
			// The monitor is reentrant, so the nested createMessage() and send() can lock the same
			// token again in this thread without blocking.
			try {
				TextMessage vTM = (TextMessage) createMessage(pToken, JMS_MESSAGE_KIND_TEXT);

				vTM.setJMSDeliveryMode(pDeliveryMode);
				vTM.setText(pMessage);

				send(pToken, vTM, pDeliveryMode);
			} catch (JMSException e) {
				throw new JMSProducerException("Could not send the message to the queue [" + mProduceDestination + "] because: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Creates a message of the specified type. It is possible for a JMSException to occur if the creating queue session could not be created. In such a case,
	 * the normal retry strategy will be employed by the class.
	 *
	 * @param pMessageKind The type of message to create: 1 text, 2 object, 3 map, 4 stream, 5 bytes. If not, a JMSProducerException is thrown.
	 * @return The created message.
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if the message could not be created or another error condition occurred (such as uninitialized class)
	 * @throws javax.jms.JMSException if the message could not be created by the underlying JMS API.
	 */
	public Message createMessage(int pMessageKind) throws JMSProducerException, JMSException {
		if (!mInitialised) {
			throw new JMSProducerException("QueueMessageProducer has not yet been initialised - i.e. init() has not yet been called");
		}

		if (mSubmitQueue == null) {
			throw new JMSProducerException("Could not create message because the QueueMessageProducer class was not initialized");
		}

		int vRetryCount = 0;

		while (true) {
			try {
				// The session only serves to create the message and is closed straight away.
				QueueSession vSession = ((QueueConnection) mCon).createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);

				try {
					return createMessageInternal(vSession, pMessageKind);
				} finally {
					vSession.close();
				}
			} catch (JMSException e) {
				vRetryCount = handlePotentialBrokenCon(vRetryCount, e);
			}
		}
	}

	/**
	 * Creates a message of the specified type. It is possible for a JMSException to occur if the creating queue session could not be created. In such a case,
	 * the normal retry strategy will be employed by the class.
	 *
	 * @param pToken       The token obtained from beginTransaction().
	 * @param pMessageKind The type of message to create: 1 text, 2 object, 3 map, 4 stream, 5 bytes. If not, a JMSProducerException is thrown.
	 * @return The created message.
	 * @throws net.za.pwnconsulting.javaconfig.j2ee.jms.JMSProducerException Thrown if the message could not be created or another error condition occurred (such as uninitialized class)
	 * @throws javax.jms.JMSException if the message could not be created by the underlying JMS API.
	 */
	public Message createMessage(String pToken, int pMessageKind) throws JMSProducerException, JMSException {
		if (!mInitialised) {
			throw new JMSProducerException("QueueMessageProducer has not yet been initialised - i.e. init() has not yet been called");
		}

		if (mSubmitQueue == null) {
			throw new JMSProducerException("Could not create message because the QueueMessageProducer class was not initialized");
		}

		if (!mTransactionalClients.containsKey(pToken)) {
			throw new JMSProducerException("Could not create the text message as part of a transaction since the token [" + pToken + "] is not part of an active transaction");
		}

		// Make sure that no other thread is in the middle of completing/rolling back the current transaction while this one is adding a message.
		synchronized (resolveOriginalReference(pToken)) {
			int vRetryCount = 0;

			while (true) {
				try {
					// Recreates the session under the same token after the rollback below removed
					// it.
					if (vRetryCount > 0) {
						beginTransactionInternal(pToken); // resets the client session and puts it in the HashMap with the same token
					}

					QueueSession vQueueSession = (QueueSession) mTransactionalClients.get(pToken);

					return createMessageInternal(vQueueSession, pMessageKind);
				} catch (JMSException e) {
					boolean vHadWork = mTransactionsWithWork.contains(pToken);

					try {
						// The Session the token was received with could have become invalid and cannot be used for this transaction.
						// The only option is to start again and reset the session.
						rollbackTransaction(pToken); // Will rollback the session then close and remove it.
					} catch (Exception eRBE) {
						// Ignore - making sure the rollback is okay.
					}

					vRetryCount = handlePotentialBrokenCon(vRetryCount, e);

					if (vHadWork) {
						// A new transaction would commit only the rest of the work, so the caller must start again.
						throw new JMSProducerException("The transaction [" + pToken + "] was rolled back because its session broke: " + e.getMessage(), e);
					}
				}
			}
		}
	}

	/**
	 * An internal method that actually creates the message used in the send() or send(pToken) methods.
	 *
	 * @param pSession The queue session to use when creating the message
	 * @param pMessageKind The magic int that defines the kind of message to produce.
	 * @return see method doc
	 * @throws javax.jms.JMSException Thrown if the message could not be created from the QueueSession given using the given message magic value
	 */
	private Message createMessageInternal(QueueSession pSession, int pMessageKind) throws JMSException {
		// The kinds are 1 text, 2 object, 3 map, 4 stream and 5 bytes.
		switch (pMessageKind) {
			case JMS_MESSAGE_KIND_TEXT:
				return pSession.createTextMessage();
			case JMS_MESSAGE_KIND_OBJECT:
				return pSession.createObjectMessage();
			case JMS_MESSAGE_KIND_MAP:
				return pSession.createMapMessage();
			case JMS_MESSAGE_KIND_STREAM:
				return pSession.createStreamMessage();
			case JMS_MESSAGE_KIND_BYTE:
				return pSession.createBytesMessage();
			default:
				// JMSProducerException is unchecked, not a JMSException, so an unknown kind leaves
				// the retry loops at once without a retry or a rollback.
				throw new JMSProducerException("Unknown message kind specified: [" + pMessageKind + "]");
		}
	}

	/**
	 * Just generates a new token based on some random numbers.
	 *
	 * @return A randomly generated, very long token, in the form of an upper cased String.
	 */
	private String generateNewToken() {
		// 128 bit, radix of 32, so we'll have up to 26 digit + chars
		return new BigInteger(128, RANDOM).toString(32).toUpperCase();
	}
}
