package net.za.pwnconsulting.javaconfig.j2ee.jms;

import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.JMSException;

import net.za.pwnconsulting.javaconfig.j2ee.jms.vendors.JMSIndependantVendorFactory;
import net.za.pwnconsulting.javaconfig.j2ee.jms.vendors.JMSVendorException;
import net.za.pwnconsulting.javaconfig.j2ee.jndi.JNDIException;
import net.za.pwnconsulting.javaconfig.j2ee.jndi.JNDISupport;

/**
 * Abstract class for message communication
 *
 * Use this class as a basis for your Producer and Consumer applications
 */
public abstract class AbstractMessageComms implements JMSMessageComms
{
  /** Number of times too retry comms (when the connection is broken) */
  protected static final int BROKEN_CON_RETRY_COUNT = 3;
  /** Wait time (in milliseconds) between retries */
  protected static final int BROKEN_CON_RETRY_WAIT = 1000;

  /** Number of times too retry comms (when the connection is broken) */
  protected int mBrokenConRetryCount = BROKEN_CON_RETRY_COUNT;
  /** Wait time (in milliseconds) between retries */
  protected int mBrokenConRetryWait = BROKEN_CON_RETRY_WAIT;

  /** Connection Factory known by Vendor dependant JNDI tree */
  protected String mConnectionFactoryName;
  /** Destination to produce too known by Vendor dependant JNDI tree */
  protected String mProduceDestination;
  /** Destination to consume from known by Vendor dependant JNDI tree */
  protected String mConsumeDestination;

  /** The JMS connection which has been initalised in the init() */
  protected Connection mCon;

  /** Has this class been initalised by the descendent */
  protected boolean mInitialised = false;

  /** JNDI Support subsystem */
  protected JNDISupport mJNDI;

  /** The JMS provider which has been initalised in the init() */
  protected String mJMSProvider = "Undefined";

  /**
   * Construct a new Abstract JMS Producer
   * @param pBrokenConRetryCount Number of Retries
   * @param pBrokenConRetryWait Time to wait between retries
   */
  protected AbstractMessageComms(int pBrokenConRetryCount, int pBrokenConRetryWait) throws JMSProducerException
  {
    super();

    try
    {
      mJNDI = new JNDISupport();

      // Not validated: a retry count of zero makes the first broken connection fail at once.
      mBrokenConRetryCount = pBrokenConRetryCount;
      mBrokenConRetryWait = pBrokenConRetryWait;
      mInitialised = false;
    }
    catch(JNDIException lEx)
    {
      throw new JMSProducerException("Could not initialize the JNDI subsystem: " + lEx.getMessage(), lEx);
    }
  }

  /**
   * Construct a new Abstract JMS Producer
   *
   * @param pBrokenConRetryCount Number of Retries
   * @param pBrokenConRetryWait Time to wait between retries
   * @param pEnvironment Environment for the JNDI
   */
  protected AbstractMessageComms(int pBrokenConRetryCount, int pBrokenConRetryWait, Hashtable pEnvironment)
    throws JMSProducerException
  {
    super();

    try
    {
      mJNDI = new JNDISupport(pEnvironment);

      mBrokenConRetryCount = pBrokenConRetryCount;
      mBrokenConRetryWait = pBrokenConRetryWait;
      mInitialised = false;
    }
    catch(JNDIException lEx)
    {
      throw new JMSProducerException("Could not initialize the JNDI subsystem: " + lEx.getMessage(), lEx);
    }
  }

  /**
   * Initialize the producer
   * @param pConnectionFactoryName Connection Factory known by Vendor dependant JNDI tree
   * @param pProduceDestination Destination to produce too
   * @param pConsumeDestination Destination to consume from
   * @throws JMSProducerException fails
   */
  public synchronized void init(String pConnectionFactoryName,
                                String pProduceDestination,
                                String pConsumeDestination) throws JMSProducerException
  {
    // Stored before connecting, so they are kept even if init fails; reconnects reuse
    // mConnectionFactoryName.
    mConnectionFactoryName = pConnectionFactoryName;
    mProduceDestination = pProduceDestination;
    mConsumeDestination = pConsumeDestination;

    try
    {
      // Closes the previous connection first so a repeated init does not leave it open.
      if(mCon != null)
        deinit();

      mCon = getConnection(pConnectionFactoryName);
      if(mCon == null)
        throw new JMSProducerException("Could not retrieve a new " +
                                       "connection from Connection Factory [" + pConnectionFactoryName + "]");

      if(mCon.getMetaData() == null)
        throw new JMSException("getMetaData() returned null");
      // This provider name selects the vendor used by isBrokenConnection; it stays "Undefined"
      // until this line runs.
      mJMSProvider = mCon.getMetaData().getJMSProviderName();

      // Runs after mCon is set, so subclasses may use the connection here.
      initDestination(pProduceDestination, pConsumeDestination);

      // Set only when every step above succeeded.
      mInitialised = true;
    }
    catch(JMSException lEx)
    {
      throw new JMSProducerException("Could not determine the name of the JMS provider: " + lEx.getMessage(), lEx);
    }
  }

  /**
   * Ditto, used by Descendant classes
   * @param pProduceDestination Destination to produce too
   * @param pConsumeDestination Destination to consume from
   *
   * @throws JMSProducerException fails
   */
  protected abstract void initDestination(String pProduceDestination,
                                          String pConsumeDestination) throws JMSProducerException;

  /**
   * Ditto, used by Descendant classes
   * @param pConnectionFactoryName Ditto
   *
   * @return The connection
   * @throws JMSProducerException Fails
   */
  protected abstract Connection getConnection(String pConnectionFactoryName)
    throws JMSProducerException;

  /**
   * Releases any resources associated with the producer
   *
   * @throws JMSProducerException fails
   */
  public synchronized void deinit() throws JMSProducerException
  {
    try
    {
      // Cleared before closing; close errors are swallowed, so this never throws and mCon keeps
      // its closed reference.
      mInitialised = false;

      if(mCon != null)
        mCon.close();
    }
    catch(Exception lEx)
    {
    }
  }

  /**
   * Handles the exception by possibly doing retries
   *
   * @param pRetryCount Number of retries already done
   * @param pException The JMS exception retrieved
   *
   * @return The number of retries done to now
   * @throws JMSProducerException if too many retries have happened
   */
  protected synchronized int handlePotentialBrokenCon(int pRetryCount, JMSException pException)
    throws JMSProducerException
  {
    // Returns the updated count, which callers pass back in so retries add up across calls.
    // Example: count 3, wait 1000 ms, passing 0 with every reconnect broken gives three reconnects
    // and about 3 s of sleep, then a failure reporting "3/3". Passing 3 fails without
    // reconnecting.
    boolean lConnectionSucceeded = false;

    try
    {
      // Exceptions that are not broken connections are never retried.
      if(isBrokenConnection(pException))
      {
        do
        {                        
          if(pRetryCount < mBrokenConRetryCount)
          {
            pRetryCount++;

            try
            {
              Thread.sleep(mBrokenConRetryWait);
            }
            catch(InterruptedException lEx)
            {
              // Restores the interrupt flag; later sleeps then return at once, so the remaining
              // waits are skipped.
              Thread.currentThread().interrupt();
            }

            try
            {
              // Ignored so a failed close does not stop the reconnect.
              deinit();
            }
            catch(JMSProducerException lEx)
            {
            }

            // Keep retrying only while the reconnect itself fails with a broken connection
            try
            {
              // Only the connection is replaced: initDestination is not called again and
              // mJMSProvider keeps its value.
              mCon = getConnection(mConnectionFactoryName);
              mInitialised = true;
              lConnectionSucceeded = true;
            }
            catch(JMSProducerException lNewEx)
            {
              // Any reconnect failure that is not a broken connection ends the retries and
              // propagates.
              if(!isBrokenConnection((JMSException)lNewEx.getRootCause()))
                throw lNewEx;
            }
          }
          else
          {
            throw new JMSProducerException("Could not [send/receive the message to/from the queue/topic] or [begin/commit/rollback the transaction] because broken connection retry count was exceeded (" + pRetryCount + "/" + mBrokenConRetryCount + "): " + (pException == null ? "<<Unavailable>>" : pException.getMessage()) + " (Linked Exception: " + (pException == null || pException.getLinkedException() == null ? "<<Unavailable>>" : pException.getLinkedException().getMessage()) + ")", pException);
          }
        }
        while(!lConnectionSucceeded);
      }
      else
      {
        throw new JMSProducerException("Could not [send/receive the message to/from the queue/topic] or [begin/commit/rollback the transaction] because: " + (pException == null ? "<<Unavailable>>" : pException.getMessage()) + " (Linked Exception: " + (pException == null || pException.getLinkedException() == null ? "<<Unavailable>>" : pException.getLinkedException().getMessage()) + ")", pException);
      }
    }
    catch(JMSVendorException lEx)
    {
      // A failure to pick the vendor is reported instead of being treated as a broken connection.
      throw new JMSProducerException("Could not determine whether this is a broken connection exception: " + lEx.getMessage(), lEx);
    }

    return(pRetryCount);
  }

  /**
   * Check whether this is a broken connection problem
   *
   * Use a Vendor Independant Factory in order to make this system portable
   *
   * @param pException The JMS exception to check
   *
   * @return True if broken connection
   * @throws JMSVendorException fails
   */
  protected boolean isBrokenConnection(JMSException pException) throws JMSVendorException
  {    
    // Use a Vendor Independant Factory in order to make this system portable
    JMSIndependantVendor lVendor = (new JMSIndependantVendorFactory(mJMSProvider)).getJMSVendor();
    // A vendor is looked up on every call, keyed by the provider name read in init.
    return lVendor.isBrokenConnection(pException);
  }
}
