/*
 * Publishes JMS messages to a single topic found in JNDI, using the connection, JNDI helper, retry
 * settings and produce destination inherited from AbstractMessageComms. getConnection opens the
 * TopicConnection from a named factory, and initDestination looks up the Topic. Until the Topic is
 * set, createMessage and send refuse to work. Each message creation and each publish attempt opens
 * its own short-lived TopicSession on the shared connection and closes it before leaving. A
 * JMSException along the way is handed to handlePotentialBrokenCon before the attempt is repeated.
 */
package net.za.pwnconsulting.javaconfig.j2ee.jms;

import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import net.za.pwnconsulting.javaconfig.j2ee.jndi.JNDIException;

public class TopicMessageProducer extends AbstractMessageComms {

  /**
   * The non persistent Topic object
   */
  private Topic mTopic;

  /**
   * Initialize the Topic using default settings
   *
   * @throws JMSProducerException
   */
  public TopicMessageProducer() throws JMSProducerException {
    super(BROKEN_CON_RETRY_COUNT, BROKEN_CON_RETRY_WAIT);
  }
  
  /**
   * Intialize the producer with custom retries
   * 
   * @param pBrokenConRetryCount Retry the given number of times
   * @param pBrokenConRetryWait The number of milliseconds to wait inbetween retries
   */
  public TopicMessageProducer(int pBrokenConRetryCount, int pBrokenConRetryWait) throws JMSProducerException {
    super(pBrokenConRetryCount, pBrokenConRetryWait);
  }
  
  /**
   * Takes a JNDI environment table, which goes to the superclass together with the default retry
   * settings.
   */
  public TopicMessageProducer(Hashtable pEnvironment) throws JMSProducerException {
    super(BROKEN_CON_RETRY_COUNT, BROKEN_CON_RETRY_WAIT, pEnvironment);
  }
  
  public TopicMessageProducer(int pBrokenConRetryCount, int pBrokenConRetryWait, Hashtable pEnvironment) throws JMSProducerException {
    super(pBrokenConRetryCount, pBrokenConRetryWait, pEnvironment);
  }
  
  /**
   * Overrides the superclass hook; lookup failures and connection creation failures are both
   * wrapped in JMSProducerException naming the factory, with the original kept as the cause.
   */
  @Override
  protected Connection getConnection(String pConnectionFactoryName)
    throws JMSProducerException {
    try
    {
      // The named object must be a TopicConnectionFactory, because later sessions are created by
      // casting the connection to TopicConnection.
      TopicConnectionFactory vCF = (TopicConnectionFactory)mJNDI.
          lookup(pConnectionFactoryName);
      return vCF.createTopicConnection();
    }
    catch(JNDIException e)
    {
      throw new JMSProducerException(
          "Could not lookup the ConnectionFactory [" + pConnectionFactoryName
          + "] in the JNDI tree: " + e.getMessage(), e);
    }
    catch(JMSException e)
    {
      throw new JMSProducerException(
          "Could not create the topic connection for ConnectionFactory ["+ pConnectionFactoryName
          + "] in the JNDI tree: " + e.getMessage(), e);
    }
  }

  /**
   * The checks run in order: the connection must already exist, a non-empty produce destination is
   * required, and the consume destination must be null because this class only publishes.
   */
  protected void initDestination(String pProduceDestination, String pConsumeDestination)
  throws JMSProducerException
  {
    if(mCon == null)
    {
      throw new JMSProducerException("Could not initialize topic ["
          + pProduceDestination
          + "] because the TopicMessageProducer class was not initialized");
    }
    if(pProduceDestination == null || pProduceDestination.equals(""))
    {
      throw new JMSProducerException("Could not initialize topic because the "
          + "produce destination was not specified");
    }
    if(pConsumeDestination != null)
    {
      throw new JMSProducerException("Could not initialize topic because the "
          + "consume destination was specified, and is not supported");
    }
    try
    {
      // Storing the Topic is what lets send and createMessage pass their not-initialized check.
      mTopic = (Topic)mJNDI.lookup(pProduceDestination);
    }
    catch(JNDIException e)
    {
      throw new JMSProducerException("Could not lookup the Topic [" + pProduceDestination
          + "] in the JNDI tree: " + e.getMessage(), e);
    }
  }

  /**
   * Sends the pMessage to the non-persistent topic
   *
   * @param pMessage The message you wish to send
   * @throws JMSProducerException Encapsulates any JMSException that was thrown when sending The
   * message
   */
  public void send(Message pMessage) throws JMSProducerException
  {
    // Zero means the publisher's default delivery mode is left unchanged.
    send(pMessage, 0);
  }

  /**
   * Sends the pMessage to the topic with the given delivery mode
   *
   * @param pMessage The message you wish to send
   * @param pDeliveryMode DeliveryMode.PERSISTENT or DeliveryMode.NON_PERSISTENT, or 0 for the
   * publisher's default
   * @throws JMSProducerException Encapsulates any JMSException that was thrown when sending The
   * message
   */
  private void send(Message pMessage, int pDeliveryMode) throws JMSProducerException
  {
    // Fails before any session is opened when initDestination has not set the Topic.
    if(mTopic == null)
    {
      throw new JMSProducerException("Could not publish message to topic ["
          + mProduceDestination
          + "] because the TopicMessageProducer class was not initialized");
    }
    // If sending the message fails continually, exit with an exception
    int vRetryCount = 0;
    // Repeats until a publish and both closes succeed; the loop is left only through the break or
    // an exception.
    for(;;)
    {
      try
      {
        // A fresh non-transacted, auto-acknowledge session is made for each attempt, so a retry
        // does not reuse a session from the failed try.
        TopicSession vSession = ((TopicConnection)mCon).createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
        try
        {
          TopicPublisher vPublisher = vSession.createPublisher(mTopic);
          if(pDeliveryMode != 0)
          {
            vPublisher.setDeliveryMode(pDeliveryMode);
          }
          try
          {
            vPublisher.publish(pMessage);
          }
          finally
          {
            // Closing the publisher and then the session in nested finally blocks releases both
            // even when publish throws; a JMSException from publish or from either close reaches
            // the catch below.
            vPublisher.close();
          }
        }
        finally
        {
          vSession.close();
        }
        break;
      }
      catch(JMSException e)
      {
        // handlePotentialBrokenCon receives the attempts made so far and the error, and its result
        // becomes the count for the next pass.
        vRetryCount = handlePotentialBrokenCon(vRetryCount, e);
      }
    }
  }

  public void sendText(String pMessage, int pDeliveryMode) throws JMSProducerException {
    try
    {
      // Builds the TextMessage through createMessage, so it gets that method's initialization
      // check and retry loop.
      TextMessage vTM = (TextMessage)createMessage(JMS_MESSAGE_KIND_TEXT);
      // The mode is set on the message and also passed to send, which applies it to the publisher
      // unless it is 0.
      vTM.setJMSDeliveryMode(pDeliveryMode);
      vTM.setText(pMessage);

      send(vTM, pDeliveryMode);
    }
    catch(JMSException e)
    {
      // A JMSException from creating or filling the message is wrapped with the topic name.
      throw new JMSProducerException("Could not publish the message to the topic ["
          + mProduceDestination + "] because: " + e.getMessage(), e);
    }
  }
  
  public Message createMessage(int pMessageKind) throws JMSProducerException, JMSException 
  {
    if(mTopic == null)
    {
      throw new JMSProducerException("Could not create message because the "
          + "TopicMessageProducer class was not initialized");
    }
    int vRetryCount = 0;
    for(;;)
    {
      try
      {
        TopicSession vSession = ((TopicConnection)mCon).createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
        try
        {
          // Each kind constant picks the matching factory method on the session; the finally block
          // closes that session after the message is created, before the caller receives it.
          switch(pMessageKind)
          {
          case JMS_MESSAGE_KIND_TEXT:
            return vSession.createTextMessage();
          case JMS_MESSAGE_KIND_OBJECT:
            return vSession.createObjectMessage();
          case JMS_MESSAGE_KIND_MAP:
            return vSession.createMapMessage();
          case JMS_MESSAGE_KIND_STREAM:
            return vSession.createStreamMessage();
          case JMS_MESSAGE_KIND_BYTE:
            return vSession.createBytesMessage();
          default:
            // An unknown kind is reported with its number, so a kind of 99 yields a message ending
            // in [99].
            throw new JMSProducerException("Unknown message kind specified: ["
                + pMessageKind + "]");
          }
        }
        finally
        {
          vSession.close();
        }
      }
      catch(JMSException e)
      {
        vRetryCount = handlePotentialBrokenCon(vRetryCount, e);
      }
    }
  }

}
