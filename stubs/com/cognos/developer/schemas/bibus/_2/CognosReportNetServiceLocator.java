// Stand-in for the ReportNet client's service locator: instead of a server it opens the
// content store XML at the URL (see ContentStorePort).
package com.cognos.developer.schemas.bibus._2;

import java.io.InputStream;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.xml.sax.InputSource;

/**
 * Gives the service port at a URL.
 */
public class CognosReportNetServiceLocator
{
	/**
	 * Reads the content store XML at the URL and returns the port over it.
	 */
	public CognosReportNetPortType getCognosReportNetPort(URL url) throws ServiceException
	{
		try
		{
			InputStream in = url.openStream();
			try
			{
				return new ContentStorePort(ContentStorePort.parse(new InputSource(in)));
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception ex)
		{
			throw new ServiceException("Cannot read the content store at \"" + url + "\": " + ex);
		}
	}
}
