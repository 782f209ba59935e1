package net.za.pwnconsulting.javaconfig;

/**
 * Main class for command line invoked functionality
 */
public class JavaConfigMain
{
    /**
     * Main method
     * @param pArgs Usual, the command line arguments
     */
    public static void main(String[] pArgs)
    {
        // Prints only the version banner; command line arguments are ignored.
        System.out.println("JavaConfig v1.1.146. Copyright (c) 2003, 2006 Acme Software.");
    }
}
