package org.cybergarage.upnp.std.av.server;

import java.util.Vector;

/**
 * A server-side Vector of ConnectionInfo. It shares its name with the renderer class but holds
 * this package's ConnectionInfo.
 */
public class ConnectionInfoList extends Vector
{
	////////////////////////////////////////////////
	//	Constructor
	////////////////////////////////////////////////

	public ConnectionInfoList()
	{
	}

	////////////////////////////////////////////////
	//	ConnectionInfo
	////////////////////////////////////////////////

	public ConnectionInfo getConnectionInfo(int n)
	{
		// There is no bounds or type check. An index outside 0..size()-1 throws
		// ArrayIndexOutOfBoundsException, and a foreign element throws ClassCastException.
		return (ConnectionInfo)get(n);
	}
}
