package net.za.pwnconsulting.javaconfig.bll;

/**
 * Interface that should be implemented by all BLL's, allowing them to know what layer of the application model
 * they belong to.
 *
 */
public interface BasicBLL
{
}
