/*
 * Minimal mail contract: load sender, recipients, subject and body, then send.
 */
package net.za.pwnconsulting.javaconfig.mail;

public interface Mail 
{
	public void setMailData(String pFrom, String[] pTo, String[] pCC, String[] pBCC, String pSubject, String pData);
	public void sendEMail() throws EMailException;
}
