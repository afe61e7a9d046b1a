package org.cybergarage.upnp.std.av.renderer;

import java.util.Vector;

/**
 * A renderer-side Vector of ConnectionInfo, separate from the server package's class of the same
 * name.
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
		// Throws ArrayIndexOutOfBoundsException for an index outside 0..size()-1. Throws
		// ClassCastException if the element is not this package's ConnectionInfo.
		return (ConnectionInfo)get(n);
	}
}
