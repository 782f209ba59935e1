package net.za.pwnconsulting.javaconfig.j2ee.jms.vendors;

import net.za.pwnconsulting.javaconfig.j2ee.jms.JMSIndependantVendor;

/**
 * Produces a vendor independant interface
 */
public class JMSIndependantVendorFactory {
  /**
   * The JMS vendor name
   */
  private String mJMSVendorName;

  /**
   * Initializes the Factory with the vendors name
   *
   * @param pJMSVendorName The vendor name
   */
  public JMSIndependantVendorFactory(String pJMSVendorName) {
    mJMSVendorName = pJMSVendorName;
  }

  /**
   * Gets the JMS vendor based on the vendor name
   *
   * @return A class implementing JMSIndependantVendor for this vendor
   * @throws JMSVendorException Thrown when the vendor is not implemented
   */
  public JMSIndependantVendor getJMSVendor()
      throws JMSVendorException {
    // Matching ignores case and looks for a substring. IBM is checked first, so a name containing
    // both markers gets the IBM vendor. A null name fails here with NullPointerException.
    if(mJMSVendorName.toUpperCase().indexOf("IBM") >= 0) {
      return new IBMMQJMSVendor();
    } else if(mJMSVendorName.toUpperCase().indexOf("JBOSSMQ") >= 0) {
      return new JBossMQJMSVendor();
    } else {
      throw new JMSVendorException("JMS Vendor ["
          + mJMSVendorName + "] is unknown in JMSVendorFactory");
    }
  }
  
}
