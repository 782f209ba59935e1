/*
 * Sends HTTP/1.0 GET requests over a raw socket, directly or through an HTTP proxy, and returns
 * the response body as text. The request line carries the full absolute URL, with query parameters
 * URL-encoded from a map, and optional proxy credentials go in a Basic Proxy-Authorization header.
 * The status line must report 200; headers are skipped up to the first empty line and each later
 * line is returned. Bytes are decoded as ISO-8859-1, and socket reads are bounded by the
 * configured timeout.
 */
package net.za.pwnconsulting.javaconfig.net;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;

import net.za.pwnconsulting.javaconfig.core.BasicLogger;
import net.za.pwnconsulting.javaconfig.core.LMS;
import net.za.pwnconsulting.javaconfig.exceptions.RuntimeFailureException;
import net.za.pwnconsulting.javaconfig.utils.Utils;

import org.apache.log4j.Logger;

public class HttpClient
{
	protected final Logger mLogger = Logger.getLogger(getClass().getName());

	/**
	 * Proxy host, port and optional Basic credentials; the user name decides whether a
	 * Proxy-Authorization header is sent.
	 */
	public static class ProxyDetails
	{
		private String mUserName;
		private String mPassword;
		private String mProxyAddress;
		private int mProxyPort;

		public ProxyDetails(String pProxyAddress, int pProxyPort)
		{
			this(pProxyAddress, pProxyPort, null, null);
		}

		public ProxyDetails(String pProxyAddress, int pProxyPort, String pUserName, String pPassword)
		{
			mUserName = pUserName;
			mPassword = pPassword;
			mProxyAddress = pProxyAddress;
			mProxyPort = pProxyPort;
		}

		public String getUserName()
		{
			return mUserName;
		}

		public String getPassword()
		{
			return mPassword;
		}

		public String getProxyAddress()
		{
			return mProxyAddress;
		}

		public int getProxyPort()
		{
			return mProxyPort;
		}
	}

	private int mReadTimeout;
	/**
	 * Read timeout in milliseconds; 60*1000 is one minute.
	 */
	private static final int DEFAULT_READ_TIMEOUT = 60*1000;

	public HttpClient(int pReadTimeout)
	{
		mReadTimeout = pReadTimeout;
	}

	public HttpClient()
	{
		mReadTimeout = DEFAULT_READ_TIMEOUT;
	}

	/**
	 * Executes a GET request on a server and returns the response body
	 * <br>
	 * The path MUST be URL Encoded before passing it to this method
	 */
	public String executeGETRequest(String pServerAddress, int pServerPort, String pPath, Map pGetRequest)
		throws IOException
	{
		return(executeGETRequest(pServerAddress, pServerPort, pPath, pGetRequest, null));
	}

	/**
	 * Executes a GET request on a server, optionally through a proxy, and returns the response body
	 * <br>
	 * The path MUST be URL Encoded before passing it to this method
	 */
	public String executeGETRequest(String pServerAddress, int pServerPort, String pPath,
	                                Map pGetRequest, ProxyDetails pProxyDetails)
		throws IOException
	{
		try
		{
			StringBuffer vGetRequest = new StringBuffer();

			// Encode the get request parameters
			if (pGetRequest != null)
			{
				// Pairs are joined with '&' in the map's iteration order, e.g. {a=1, b=x y} gives
				// a=1&b=x+y; keys and values must be Strings.
				Iterator vI = pGetRequest.keySet().iterator();
				String vKey;
				String vName;
				String vValue;
				while(vI.hasNext())
				{
					if (vGetRequest.length() > 0)
					{
						vGetRequest.append("&");
					}

					vKey = (String)vI.next();
					vName = URLEncoder.encode(vKey, "UTF-8");
					vValue = URLEncoder.encode((String)pGetRequest.get(vKey), "UTF-8");

					vGetRequest.append(vName).append("=").append(vValue);
				}
			}

			URL vServer = new URL("http", pServerAddress, pServerPort,
					(!pPath.startsWith("/") ? "/" : "") + pPath +  (pGetRequest != null && pGetRequest.size() > 0 ?
														 ("?" + vGetRequest.toString()) : ""));
			BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Requesting GET for URL [" + vServer.toExternalForm() + "]");

			// The socket goes to the proxy when one is given, otherwise straight to the server.
			Socket vSocket= new Socket(pProxyDetails == null ? pServerAddress : pProxyDetails.getProxyAddress(),
			                           pProxyDetails == null ? pServerPort : pProxyDetails.getProxyPort());

			// Bounds each blocking read, so a silent server raises a timeout instead of hanging
			// the caller.
			vSocket.setSoTimeout(mReadTimeout);

			try
			{
				Writer vWriter = new OutputStreamWriter(vSocket.getOutputStream(),"ISO-8859-1");

				try
				{
					// Header
					vWriter.write("GET " + vServer.toExternalForm() + " HTTP/1.0\r\n");
					vWriter.write("Host: " + vServer.getHost() + "\r\n");

					if (pProxyDetails != null && !Utils.isEmptyString(pProxyDetails.getUserName()))
					{
						// Credentials are sent as Base64 of user:password, with getBytes using the
						// platform default charset.
						vWriter.write("Proxy-Authorization: Basic " +
						              Base64.getEncoder().encodeToString(new StringBuffer(pProxyDetails.getUserName()).
						                                                    append(":").append(pProxyDetails.getPassword()).toString().getBytes()) + "\r\n");
					}

					vWriter.write("\r\n");
					vWriter.flush();

					// Get the response
					StringBuffer vResponse = new StringBuffer();
					BufferedReader vReader = new BufferedReader(new InputStreamReader(vSocket.getInputStream(),"ISO-8859-1"));
					try
					{
						// Check and get HTTP response line
						String vLine = vReader.readLine();

						if (!Utils.makeProperString(vLine).startsWith("HTTP/"))
						{
							throw new IOException("Bad protocol in response [" + vLine + "]");
						}

						// The three characters after the first space are the status code, e.g.
						// "HTTP/1.0 404 Not Found" gives "404".
						int vSP = vLine.indexOf(' ');
						String vStatus = vLine.substring(vSP + 1, vSP+4);

						// Any status other than 200, including redirects, is reported as
						// FileNotFoundException.
						if (!vStatus.equals("200"))
						{
							throw new FileNotFoundException("Server [" + pServerAddress + "] reported an HTTP error [" + vStatus + "]");
						}

						// Skip headers
						boolean vInHeader = true;
						while (vLine != null)
						{
							vLine=vReader.readLine();

							if (vLine != null)
							{
								// The first empty line marks the end of headers and is itself
								// dropped; later empty lines are kept as blank body lines.
								if (vLine.length() <= 0 && vInHeader)
								{
									vInHeader = false;
									continue;
								}

								// Capture everything past the headers
								if (!vInHeader)
								{
									// readLine strips terminators, so lines are rejoined with "\n"
									// and CRLF endings come back as LF.
									vResponse.append(vLine).append("\n");
								}
							}
						}

						String vResponseString = vResponse.toString();

						BasicLogger.getBasicLogger().debug(mLogger, LMS.OWNER_JAVACONFIG, "Got reply for GET for URL [" + vResponseString + "]");

						return(vResponseString);
					}
					finally
					{
						// The nested finally blocks close the reader, then the writer, then the
						// socket, so the socket is closed even when reading fails.
						vReader.close();
					}
				}
				finally
				{
					vWriter.close();
				}
			}
			finally
			{
				vSocket.close();
			}
		}
		catch (UnsupportedEncodingException e)
		{
			throw(new RuntimeFailureException("The ISO-8859-1 character set was not found in this Java installation: " + e.getMessage(),e));
		}
	}
}
