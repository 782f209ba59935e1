package net.za.pwnconsulting.javaconfig.support;

/**
 * Interface to locate your ApplicationContext object on a 'get me the context' basis.
 * 
 */
public interface IApplicationContextLocator {

  /**
   * @return the ApplicationContext instance - this must have been stored in a site specific manner by you.
   * @throws ApplicationContextLocatorException
   */
 public ApplicationContext getApplicationContext() throws ApplicationContextLocatorException;
 
}
