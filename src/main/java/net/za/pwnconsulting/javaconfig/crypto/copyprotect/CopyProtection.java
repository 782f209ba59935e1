package net.za.pwnconsulting.javaconfig.crypto.copyprotect;

/**
 * Native access to an identifier for this machine.
 * 
 */
public class CopyProtection
{
	/**
	 * Loaded when the class is first initialised; a missing library throws UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("JavaConfigCP");
	}
	
	/**
	 * Return an identifier for this machine.
	 * 
	 * @return The identifier supplied by the native library.
	 */
	public native String getUniqueID4PC();
}
