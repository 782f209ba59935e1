/*
 * Serves an in-memory byte array as a JavaBeans Activation DataSource, so that mail body parts can
 * read attachment data through a DataHandler. The bytes come from a fully drained stream, a given
 * array, or a string encoded as ISO-8859-1; reading is supported, writing is not.
 */
package net.za.pwnconsulting.javaconfig.mail;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.activation.DataSource;

public class ByteArrayDataSource implements DataSource
{
	private String mContentType;
	private byte mData[];

	/**
	 * Reads the stream to its end in 1024-byte chunks and keeps the collected bytes; the caller's
	 * stream is left open.
	 */
	public ByteArrayDataSource(InputStream pInputStream, String pContentType) throws IOException
	{
		mContentType = pContentType;

		int vLen=-1;
	    ByteArrayOutputStream vBAOS = new ByteArrayOutputStream();
	    BufferedOutputStream vBOS = new BufferedOutputStream(vBAOS);
	    byte vData[] = new byte[1024];
	    
	    while ((vLen = pInputStream.read(vData)) != -1) 
	    {
	      for (int i = 0; i < vLen; i++)
	      {
	    	  vBOS.write(vData[i]);
	      }
	    }

	    // Push any buffered bytes through to the underlying array stream
	    vBOS.flush();
	    mData = vBAOS.toByteArray();
	}

	public ByteArrayDataSource (byte[] pData, String pContentType)
	{
		mData = pData;
		mContentType = pContentType;
	}

	public ByteArrayDataSource (String pData, String pContentType)
	{
		try
		{
			mContentType = pContentType;
			// ISO-8859-1 maps each character up to 255 to exactly one byte.
			mData = pData.getBytes("iso-8859-1");
		} catch (UnsupportedEncodingException uex)
		{ // This won't ever happen.  Stop whining
		}
	}

	public InputStream getInputStream() throws IOException
	{
		if (mData == null)
		{
			throw new IOException("No data available to return");
		}

		// Each call returns a fresh stream positioned at the first byte, so the data can be read
		// more than once.
		return(new ByteArrayInputStream(mData));
	}

	public OutputStream getOutputStream() throws IOException
	{
		throw new IOException("Unsupported operation");
	}

	public String getContentType()
	{
		return(mContentType);
	}

	public String getName()
	{
		return("ByteArrayDataSource");
	}
}
