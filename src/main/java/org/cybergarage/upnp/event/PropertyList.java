package org.cybergarage.upnp.event;

import j$.$r8$wrapper$java$util$Spliterator$_WRP;
import j$.$r8$wrapper$java$util$function$Consumer$_V_WRP;
import j$.$r8$wrapper$java$util$function$Predicate$_V_WRP;
import j$.$r8$wrapper$java$util$function$UnaryOperator$_V_WRP;
import j$.$r8$wrapper$java$util$stream$Stream$_WRP;
import j$.lang.Iterable$_CC;
import j$.util.Collection$_CC;
import j$.util.List;
import j$.util.List$_CC;
import j$.util.Spliterator;
import j$.util.function.Consumer;
import j$.util.function.Predicate;
import j$.util.function.UnaryOperator;
import j$.util.stream.Stream;

import java.util.Comparator;
import java.util.Vector;

/**
 * A Vector of Property entries that also implements the j$ List. Each default method therefore has
 * one overload for j$ types and one for java.util types, and the java.util overload converts its
 * argument or result and calls the j$ one.
 */
public class PropertyList extends Vector implements List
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
		// There is no bounds or type check. An index outside 0..size()-1 throws
		// ArrayIndexOutOfBoundsException, and a non-Property element throws ClassCastException.
		return (Property)get(n);
	}

	@Override
	public void forEach(Consumer consumer) {
		Iterable$_CC.$default$forEach(this, consumer);
	}

	@Override
	public void forEach(java.util.function.Consumer consumer) {
		// Converts the platform consumer and delegates, so both overloads run the same j$ default
		// forEach.
		forEach($r8$wrapper$java$util$function$Consumer$_V_WRP.convert(consumer));
	}

	@Override
	public Stream parallelStream_2() {
		return Collection$_CC.$default$parallelStream(this);
	}

	@Override
	public java.util.stream.Stream parallelStream() {
		return $r8$wrapper$java$util$stream$Stream$_WRP.convert(parallelStream_2());
	}

	@Override
	public boolean removeIf(Predicate filter) {
		return Collection$_CC.$default$removeIf(this, filter);
	}

	@Override
	public boolean removeIf(java.util.function.Predicate filter) {
		return removeIf($r8$wrapper$java$util$function$Predicate$_V_WRP.convert(filter));
	}

	@Override
	public void replaceAll(UnaryOperator operator) {
		List$_CC.$default$replaceAll(this, operator);
	}

	@Override
	public void replaceAll(java.util.function.UnaryOperator operator) {
		replaceAll($r8$wrapper$java$util$function$UnaryOperator$_V_WRP.convert(operator));
	}

	@Override
	public void sort(Comparator comparator) {
		// Comparator is already a java.util type, so sort has only this one overload.
		List$_CC.$default$sort(this, comparator);
	}

	@Override
	public Spliterator spliterator_2() {
		return List$_CC.$default$spliterator(this);
	}

	@Override
	public java.util.Spliterator spliterator() {
		// Wraps the j$ spliterator from spliterator_2, so a change there carries through to this
		// method.
		return $r8$wrapper$java$util$Spliterator$_WRP.convert(spliterator_2());
	}

	@Override
	public Stream stream_2() {
		return Collection$_CC.$default$stream(this);
	}

	@Override
	public java.util.stream.Stream stream() {
		return $r8$wrapper$java$util$stream$Stream$_WRP.convert(stream_2());
	}
}
