/*
 * Holds Property objects in an untyped Vector and casts them back on read; ELEM_NAME keeps the
 * element name as a constant.
 */
package org.cybergarage.upnp.event;

import java.util.Vector;

/**
 * A Vector of Property entries.
 */
public class PropertyList extends Vector
{
	////////////////////////////////////////////////
	//	Constants
	////////////////////////////////////////////////

	public final static String ELEM_NAME = "PropertyList";

	////////////////////////////////////////////////
	//	Constructor
	////////////////////////////////////////////////
	
	public PropertyList()
	{
	}

	////////////////////////////////////////////////
	//	Property
	////////////////////////////////////////////////

	public Property getProperty(int n)
	{
		// An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException, and an element added
		// through the untyped Vector methods that is not a Property throws ClassCastException.
		return (Property)get(n);
	}
}
