/*
 * Empty interface implemented by AbstractBasicDAO; it declares no methods.
 */
package net.za.pwnconsulting.javaconfig.dao;

public interface BasicDAO {
}
