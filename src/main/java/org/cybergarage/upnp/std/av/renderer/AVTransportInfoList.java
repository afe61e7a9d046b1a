/*
 * Stores AVTransportInfo objects in an untyped Vector and offers a typed accessor by index.
 */
package org.cybergarage.upnp.std.av.renderer;

import java.util.Vector;

/**
 * A Vector of AVTransportInfo.
 */
public class AVTransportInfoList extends Vector
{
	////////////////////////////////////////////////
	//	Constructor
	////////////////////////////////////////////////

	public AVTransportInfoList()
	{
	}

	////////////////////////////////////////////////
	//	AVTransportInfo
	////////////////////////////////////////////////

	public AVTransportInfo getAVTransportInfo(int n)
	{
		// Unlike SubscriberList's lookup, a bad index or a wrong element type throws here instead
		// of returning null.
		return (AVTransportInfo)get(n);
	}
}
