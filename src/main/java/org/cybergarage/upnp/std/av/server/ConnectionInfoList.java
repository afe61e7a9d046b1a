package org.cybergarage.upnp.std.av.server;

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
 * A server-side Vector of ConnectionInfo. It shares its name with the renderer class but holds
 * this package's ConnectionInfo. The java.util overloads below convert their arguments or results
 * and call the j$ versions.
 */
public class ConnectionInfoList extends Vector implements List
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

	@Override
	public void forEach(Consumer consumer) {
		Iterable$_CC.$default$forEach(this, consumer);
	}

	@Override
	public void forEach(java.util.function.Consumer consumer) {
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
		// The wrapped predicate goes through the j$ default removeIf, so both overloads remove the
		// same elements.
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
		List$_CC.$default$sort(this, comparator);
	}

	@Override
	public Spliterator spliterator_2() {
		return List$_CC.$default$spliterator(this);
	}

	@Override
	public java.util.Spliterator spliterator() {
		return $r8$wrapper$java$util$Spliterator$_WRP.convert(spliterator_2());
	}

	@Override
	public Stream stream_2() {
		return Collection$_CC.$default$stream(this);
	}

	@Override
	public java.util.stream.Stream stream() {
		// Wraps the j$ stream from stream_2 as a java.util.stream.Stream.
		return $r8$wrapper$java$util$stream$Stream$_WRP.convert(stream_2());
	}
}
