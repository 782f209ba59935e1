package net.za.pwnconsulting.javaconfig.j2ee.jms;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Interface which aims to specify the functionality which a class which produces messages should advertise
 */
public interface JMSMessageComms
{
  /** Message of type javax.jms.TextMessage */
  public final static int JMS_MESSAGE_KIND_TEXT = 1;
  /** Message of type javax.jms.ObjectMessage */
  public final static int JMS_MESSAGE_KIND_OBJECT = 2;
  /** Message of type javax.jms.MapMessage */
  public final static int JMS_MESSAGE_KIND_MAP = 3;
  /** Message of type javax.jms.StreamMessage */
  public final static int JMS_MESSAGE_KIND_STREAM = 4;
  /** Message of type javax.jms.BytesMessage */
  public final static int JMS_MESSAGE_KIND_BYTE = 5;

  /** Initialize the message comms
   * @param pConnectionFactoryName Connection Factory known by Vendor dependant JNDI tree
   * @param pProduceDestination Destination to produce too
   * @param pConsumeDestination Destination to consume from
   * @throws JMSProducerException fails
   */
  void init(String pConnectionFactoryName, String pProduceDestination, String pConsumeDestination) throws JMSProducerException;

  /** Release any resources associated with the message comms
   *
   * @throws JMSProducerException fails
   */
  void deinit() throws JMSProducerException;

  /**
   * Sends the message
   * @param pMessage The message
   * @throws JMSProducerException fails
   */
  void send(Message pMessage) throws JMSProducerException;

  /**
   * Sends a text message
   * @param pText The text
   * @param pKind The kind of message
   * @throws JMSProducerException fails
   */
  void sendText(String pText, int pKind) throws JMSProducerException;

  /** Creates a message
   * @param pKind Kind of message to create
   *
   * @throws JMSProducerException fails
   * @throws JMSException If generation of the message fails
   *
   * @return The created message
   *
   * @see #JMS_MESSAGE_KIND_TEXT, #JMS_MESSAGE_KIND_OBJECT, #JMS_MESSAGE_KIND_MAP, #JMS_MESSAGE_KIND_STREAM and #JMS_MESSAGE_KIND_BYTE
   */
  Message createMessage(int pKind) throws JMSProducerException, JMSException;
}
