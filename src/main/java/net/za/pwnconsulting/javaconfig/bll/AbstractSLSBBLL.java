package net.za.pwnconsulting.javaconfig.bll;

import java.rmi.RemoteException;

import javax.ejb.EJBException;

import net.za.pwnconsulting.javaconfig.j2ee.ejb.session.AbstractStatelessSessionBean;

/**
 * Stateless session beans which are recognized as Business Logic Layer components should extend this class
 */
public abstract class AbstractSLSBBLL
        extends AbstractStatelessSessionBean
        implements BasicBLL
{
    /**
     * ejbActivate must not be invoked on a stateless session bean
     * @exception IllegalStateException always, since ejbActivate must not be invoked on a stateless session bean
     */
    public void ejbActivate()
            throws EJBException, RemoteException
    {
        // The container activates and passivates only stateful beans. A call here signals misuse,
        // so it fails at once instead of silently doing nothing.
        throw new IllegalStateException("ejbActivate() must not be invoked on a stateless session bean");
    }

    /**
     * ejbPassivate must not be invoked on a stateless session bean
     * @exception IllegalStateException always, since ejbPassivate must not be invoked on a stateless session bean
     */
    public void ejbPassivate()
            throws EJBException, RemoteException
    {
        // Same rule as ejbActivate: passivation does not apply to stateless beans.
        throw new IllegalStateException("ejbPassivate() must not be invoked on a stateless session bean");
    }
}
