/*
 * Keeps Subscriber objects in an untyped Vector, with a lookup by index that returns null instead
 * of throwing.
 */
package org.cybergarage.upnp.event;

import java.util.Vector;

/**
 * A Vector of Subscriber entries.
 */
public class SubscriberList extends Vector
{
	////////////////////////////////////////////////
	//	Constructor
	////////////////////////////////////////////////

	public SubscriberList()
	{}

	////////////////////////////////////////////////
	//	Subscriber
	////////////////////////////////////////////////

	public Subscriber getSubscriber(int n)
	{
		// Any exception is caught, whether from a bad index or from a non-Subscriber element.
		try {
			return(Subscriber)get(n);
		}
		catch (Exception e) {}

		// Reached only when get or the cast failed, so callers must check for null.
		return null;
	}
}
