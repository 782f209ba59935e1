package net.za.pwnconsulting.javaconfig.bll;

import net.za.pwnconsulting.javaconfig.j2ee.ejb.session.AbstractSessionBean;

/**
 * Stateful session beans which are recognized as Business Logic Layer components should extend this class
 */
public abstract class AbstractSFSBBLL
        extends AbstractSessionBean
        implements BasicBLL
{
}
