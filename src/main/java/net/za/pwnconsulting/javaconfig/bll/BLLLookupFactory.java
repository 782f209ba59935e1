package net.za.pwnconsulting.javaconfig.bll;

import java.util.Hashtable;

import net.za.pwnconsulting.javaconfig.exceptions.RuntimeFailureException;
import net.za.pwnconsulting.javaconfig.j2ee.jndi.CachedEJB3Lookup;
import net.za.pwnconsulting.javaconfig.j2ee.jndi.CachedEJBLookup;
import net.za.pwnconsulting.javaconfig.j2ee.jndi.JNDIException;

/**
 * BLL lookup factory
 * Used for looking up BLLs in a JNDI directory
 *
 * @see CachedEJBLookup
 */
public class BLLLookupFactory
{
    /**
     * Static methods only; no instances.
     */
    private BLLLookupFactory()
    {
    }

    /**
     * Aggressively cached lookup of BLLs
     * @param pBLLName String
     * @param pBLLComponentInterface Class
     * @param pApplicationName String
     * @param pRemoteInterface boolean
     * @return Object
     */
    public static Object getBLL(String pBLLName,
                                Class pBLLComponentInterface,
                                String pApplicationName,
                                boolean pRemoteInterface)
    {
        return getBLL(pBLLName, pBLLComponentInterface, pApplicationName, pRemoteInterface, null);
    }

    /**
     * Aggressively cached lookup of BLLs
     * @param pBLLName String
     * @param pApplicationName String
     * @return Object
     */
    public static Object getBLL(String pBLLName,
                                String pApplicationName)
    {
        // A null interface selects the EJB 3 lookup, uses the local interface and skips the type
        // check.
        return getBLL(pBLLName, null, pApplicationName, false, null);
    }

    /**
     * Aggressively cached lookup of BLLs
     * @param pBLLName String
     * @param pApplicationName String
     * @param pEnvironment to use as JNDI environment for looking up the BLL
     * @return Object
     */
    public static Object getBLL(String pBLLName,
                                String pApplicationName,
                                Hashtable pEnvironment)
    {
        return getBLL(pBLLName, null, pApplicationName, false, pEnvironment);
    }

    /**
     * Aggressively cached lookup of BLLs
     * @param pBLLName               String
     * @param pBLLComponentInterface Class   The name of the component interface for which an object should be cast to
     * @param pApplicationName       String  A name for the application - could be an ear name, war name, jar name,
     *                               or a reference to an arbitrary reference configured in the lookup context.
     * @param pRemoteInterface       boolean A flag indicating whether a remote or local interface should be looked up
     * @param pEnvironment           to use as JNDI environment for looking up the BLL
     * @return Object                The looked up BLL
     */
    public static Object getBLL(String pBLLName,
                                Class pBLLComponentInterface,
                                String pApplicationName,
                                boolean pRemoteInterface,
                                Hashtable pEnvironment)
    {
        Hashtable vEnvironment;
        // A null environment becomes an empty Hashtable. A given one is passed to the lookup as
        // the same object.
        if (pEnvironment == null)
        {
            vEnvironment = new Hashtable();
        }
        else
        {
            vEnvironment = pEnvironment;
        }

        try
        {
            Object vBasicBLL = null;

            // Without a component interface an EJB 3 lookup is used
            CachedEJBLookup vCachedEJBLookup = (pBLLComponentInterface == null) ? new CachedEJB3Lookup(pApplicationName, vEnvironment)
                                                                                :
                                               new CachedEJBLookup(pApplicationName, vEnvironment);

            // The flag alone chooses between the remote and local lookup for the same name.
            if (pRemoteInterface)
            {
                vBasicBLL = vCachedEJBLookup.lookupRemoteEJB(pBLLName);
            }
            else
            {
                vBasicBLL = vCachedEJBLookup.lookupLocalEJB(pBLLName);
            }

            // With an interface, the result must be non-null and assignable to it. Without one,
            // only the null check applies.
            if (pBLLComponentInterface != null)
            {
                if (vBasicBLL == null)
                {
                    throw new RuntimeFailureException("Object of type [" + pBLLComponentInterface.getName() + "] looked up was null");
                }

                // Checks the runtime class of the looked-up object, so an object not implementing
                // the interface fails here rather than at the caller's cast.
                if (!pBLLComponentInterface.isAssignableFrom(vBasicBLL.getClass()))
                {
                    throw new ClassCastException("Class retrieved [" + vBasicBLL.getClass().getName() +
                                                 "] is not of expected type [" + pBLLComponentInterface.getName() + "]");
                }
            }
            else
            {
                if (vBasicBLL == null)
                {
                    throw new RuntimeFailureException("Object named [" + pBLLName + "] looked up was null");
                }
            }
            return vBasicBLL;
        }
        catch (JNDIException e)
        {
            // Only JNDIException is rewrapped, with a prefix and the original as cause. Other
            // runtime exceptions from the lookup propagate unchanged.
            throw new JNDIException("Could not locate BLL: " + e.getMessage(), e);
        }
    }

    /**
     * Get the BLL specified - it must be a local BLL.
     * This is a local call that creates a new instance of the BLL class, which must implement BasicBLL.
     * @param pBLLClass
     * @return BasicBLL
     * @see BasicBLL
     */
    public static BasicBLL getBLL(Class pBLLClass)
    {
        try
        {
            // Needs an accessible no-argument constructor. Exceptions thrown by that constructor
            // itself are not wrapped by the catches below.
            Object vBasicBLL = pBLLClass.newInstance();
            // The instance is created before the type check, so constructor side effects occur
            // even when the class is rejected.
            if (!(vBasicBLL instanceof BasicBLL))
            {
                throw new RuntimeFailureException("The BLL class specified is not of type BasicBLL");
            }
            return (BasicBLL) vBasicBLL;
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeFailureException("Could not instantiate BLL: " + e.getMessage(), e);
        }
        catch (InstantiationException e)
        {
            throw new RuntimeFailureException("Could not instantiate BLL: " + e.getMessage(), e);
        }
    }
}
