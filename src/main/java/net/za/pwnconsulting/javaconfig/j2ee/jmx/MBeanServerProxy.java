/*
 * Forwards operation calls and attribute reads and writes to one MBean, named from a domain plus a
 * single key property, on an MBeanServer found through MBeanServerFactory. The servers are looked
 * up once in the constructor, and the first in that list serves every call. Each failure,
 * including a malformed name or an empty server list, reaches the caller as the unchecked
 * MBeanOperationException.
 */
package net.za.pwnconsulting.javaconfig.j2ee.jmx;

import java.util.List;

import javax.management.Attribute;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

public class MBeanServerProxy {

  private String mDomainName;
  private String mKey;
  private String mValue;

  /**
   * Holds the servers registered when the proxy was built; servers created later are not seen.
   */
  private List mServers;

  private MBeanServerProxy(String pAgentID) {
    // A null agent ID, as passed by the three-name constructor, asks for all MBeanServers in this
    // JVM.
    mServers = MBeanServerFactory.findMBeanServer(pAgentID);
  }

  public MBeanServerProxy(String pDomainName, String pKey, String pClassName) {
    this(null, pDomainName, pKey, pClassName);
  }

  public MBeanServerProxy(String pAgentID, String pDomainName, String pKey, String pClassName) {
    this(pAgentID);
    mDomainName = pDomainName;
    mKey = pKey;
    // The class name becomes the value of the key property, so domain "app", key "type" and class
    // "Cache" address the name app:type=Cache.
    mValue = pClassName;
  }

  public Object invokeMethod(String pMethodName, Object pParams[],
      String pSignature[]) throws MBeanOperationException {
    try
    {
      // The ObjectName is rebuilt on every call; a MalformedObjectNameException from it falls into
      // the generic catch.
      return getFirstMBeanServer().invoke(new ObjectName(mDomainName, mKey, mValue),
          pMethodName, pParams, pSignature);
    }
    catch(MBeanException e)
    {
      // MBeanException wraps what the MBean itself threw, so its target's message is appended, or
      // Unknown when none is set.
      throw new MBeanOperationException("Could not invoke the JMX method: "
          + e.getMessage() + ", Root Cause: "
          + (e.getTargetException() == null ? "Unknown" : e.getTargetException().getMessage()),
          e);
    }
    catch(Exception e)
    {
      throw new MBeanOperationException("Could not invoke the JMX method: " + e.getMessage(), e);
    }
  }

  public void setAttribute(String pAttributeName, Object pValue) throws MBeanOperationException {
    try
    {
      getFirstMBeanServer().setAttribute(new ObjectName(mDomainName, mKey, mValue),
          new Attribute(pAttributeName, pValue));
    }
    catch(MBeanException e)
    {
      throw new MBeanOperationException("Could not set the JMX attribute: "
          + e.getMessage() + ", Root Cause: "
          + (e.getTargetException() == null ? "Unknown" : e.getTargetException().getMessage()),
          e);
    }
    catch(Exception e)
    {
      throw new MBeanOperationException("Could not set the JMX attribute: " + e.getMessage(), e);
    }
  }

  public Object getAttribute(String pAttributeName) throws MBeanOperationException {
    try
    {
      return getFirstMBeanServer().getAttribute(new ObjectName(mDomainName, mKey, mValue),
          pAttributeName);
    }
    catch(MBeanException e)
    {
      throw new MBeanOperationException("Could not get the JMX attribute: "
          + e.getMessage() + ", Root Cause: "
          + (e.getTargetException() == null ? "Unknown" : e.getTargetException().getMessage()),
          e);
    }
    catch(Exception e)
    {
      throw new MBeanOperationException("Could not get the JMX attribute: " + e.getMessage(), e);
    }
  }

  /**
   * TODO This is lame... we really have to loop through all the mbean servers, and try
   * find the objecName we are looking for... For now, just returning the first
   * MBeanServer instance found in the list
   * 
   * @return The first mbeanserver found
   * @throws MBeanOperationException Thrown when no mbeanserver is found
   */
  private MBeanServer getFirstMBeanServer() throws MBeanOperationException {
    // An empty list means no server was registered when the proxy was constructed.
    if(mServers.size() <= 0) {
      throw new MBeanOperationException("Could not locate any MBeanServer "
          + "instances in the list of MBean servers");
    }
    // Only the first server is used for the MBean, even when several are registered.
    return (MBeanServer)mServers.get(0);
  }

}
