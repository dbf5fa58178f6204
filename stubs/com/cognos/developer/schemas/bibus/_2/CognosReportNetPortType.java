// Stand-in for the ReportNet client interface: only what the bridge calls.
package com.cognos.developer.schemas.bibus._2;

import java.rmi.RemoteException;

/**
 * The server's service: logon and content store queries.
 */
public interface CognosReportNetPortType
{
	public void logon(String credentialXML, String[] roles) throws RemoteException;

	public BaseClass[] query(String searchPath, PropEnum[] properties, Sort[] sortBy,
			QueryOptions options) throws RemoteException;
}
