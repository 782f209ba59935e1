package net.za.pwnconsulting.javaconfig.j2ee.ejb.mdb;

import javax.jms.MessageListener;

/**
 * This class differs from the standard {@link AbstractMDB} in that is implements the {@link MessageListener} interface
 */
public abstract class AbstractJMSMDB extends AbstractMDB implements MessageListener
{
}
