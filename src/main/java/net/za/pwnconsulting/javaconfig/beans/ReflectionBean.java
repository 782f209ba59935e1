package net.za.pwnconsulting.javaconfig.beans;

/**
 * Definition of a bean with a name property
 */
public interface ReflectionBean
{
    /**
     * Set the name of the bean
     */
    void setName(String pName);

    /**
     * Return the name of the bean
     */
    String getName();
}
