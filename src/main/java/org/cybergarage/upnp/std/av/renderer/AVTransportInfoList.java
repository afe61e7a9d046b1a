package org.cybergarage.upnp.std.av.renderer;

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
 * A Vector of AVTransportInfo that implements the j$ List. Its default methods come in j$ and
 * java.util pairs, and the java.util one converts and delegates.
 */
public class AVTransportInfoList extends Vector implements List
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
		// Unlike SubscriberList.getSubscriber, this does not return null. It throws
		// ArrayIndexOutOfBoundsException for an index outside 0..size()-1 and ClassCastException
		// for a non-AVTransportInfo element.
		return (AVTransportInfo)get(n);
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
		// Wraps the j$ stream from parallelStream_2, so both methods share one source.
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
		// Comparator is already a java.util type, so sort has a single overload.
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
		return $r8$wrapper$java$util$stream$Stream$_WRP.convert(stream_2());
	}
}
