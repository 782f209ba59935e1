package net.za.pwnconsulting.javaconfig.core;

/**
 * This interface is used to inform implementors that they should retrieve the
 * Configuration instance.
 * Those classes that implement this interface should not call some
 * "config.getInstance" method themselves (avoids reference-passing, management
 * and also the dependency thats enforced on the configuration class).
 */

public interface ConfigurationAware
{
	/**
	 * Sets the configuration to be used by the implementing class.
	 * 
	 * @param pConfig The configuration to use
	 * @throws ConfigurationException Throws an exception if a problem exists
	 */

	void setConfiguration(Configuration pConfig) throws ConfigurationException;
}
