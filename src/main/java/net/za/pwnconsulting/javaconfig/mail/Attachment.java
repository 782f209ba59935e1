/*
 * Holds raw attachment bytes with their MIME content type and file name; SMTPMail reads all three
 * when building a multipart message.
 */
package net.za.pwnconsulting.javaconfig.mail;

public class Attachment
{
	private byte[] mData;
	private String mContentType;
	private String mFileName;

	public Attachment(byte pData[], String pContentType, String pFileName)
	{
		mData = pData;
		mContentType = pContentType;
		mFileName = pFileName;
	}

	public byte[] getData()
	{
		return(mData);
	}

	public String getContentType()
	{
		return(mContentType);
	}

	public String getFileName()
	{
		return(mFileName);
	}
}
