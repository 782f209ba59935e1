package net.za.pwnconsulting.javaconfig.support;

import java.io.Serializable;

/**
 * BasicApplicationContext is the basic ApplicationContext.
 * This store information into the new AC layers which you can then choose to putting the object
 * deep into the servlet context which you are running on.  The underlying technical problem is
 * that we can't put your ApplicationContext anywhere so that we can reference it again as this may not be
 * a servlet engine, so you need to do that bit for yourself.
 * 
 */
public class BasicApplicationContext extends AbstractApplicationContext implements Serializable {

}
