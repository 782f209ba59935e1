package net.za.pwnconsulting.javaconfig.bll;

import net.za.pwnconsulting.javaconfig.exceptions.BLLException;
import net.za.pwnconsulting.javaconfig.support.ApplicationContext;
import net.za.pwnconsulting.javaconfig.support.ApplicationContextLocator;
import net.za.pwnconsulting.javaconfig.support.ApplicationContextLocatorException;
import net.za.pwnconsulting.javaconfig.utils.Utils;

import org.apache.log4j.Logger;

/**
 * Basic BLL
 * Base implementation of BasicBLL.
 *
 */
public abstract class AbstractBasicBLL
        implements BasicBLL
{
    /**
     * Concrete sub classes should use this reference for logging purposes
     */
    protected final Logger mLogger = Logger.getLogger(getClass().getName());

    /**
     * Gets the application context via the exposed application context locator
     * @return ApplicationContext
     * @throws net.za.pwnconsulting.javaconfig.support.ApplicationContextLocatorException
     * @see ApplicationContextLocator
     */
    protected ApplicationContext getApplicationContext()
            throws ApplicationContextLocatorException
    {
        // A new locator is created on every call; nothing is cached here.
        return new ApplicationContextLocator().getApplicationContext();
    }

    /**
     * Handle the exception by wrapping it in a BLLException.
     * @param pMessage String
     * @param pException Exception
     * @exception BLLException Always thrown, wrapping pException
     */
    protected void handleException(String pMessage,
                                   Exception pException)
            throws BLLException
    {
        // An empty exception message is replaced by a placeholder so the text still reads as a
        // sentence, e.g. "Save failed: [No message available]".
        String vMessage = pMessage + ": " + (Utils.isEmptyString(pException.getMessage()) ? "[No message available]" : pException.getMessage());
        // Never returns normally. The compiler does not know this, so callers may still need a
        // return or throw after calling it.
        throw new BLLException(vMessage, pException);
    }
}
