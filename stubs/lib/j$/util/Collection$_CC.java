package j$.util;

import j$.util.function.Predicate;
import j$.util.stream.Stream;

import java.util.Collection;
import java.util.Iterator;
import java.util.Spliterators;
import java.util.stream.StreamSupport;

/**
 * Stand-in for the library-desugaring companion of Collection's default methods (j$ name),
 * working on the java.util.Collection through its iterator.
 */
public final class Collection$_CC {
    private Collection$_CC() {}

    public static boolean $default$removeIf(Collection c, Predicate filter) {
        boolean removed = false;
        for (Iterator it = c.iterator(); it.hasNext(); ) {
            if (filter.test(it.next())) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    public static Stream $default$stream(Collection c) {
        return new Stream(StreamSupport.stream(Spliterators.spliterator(c, 0), false));
    }

    public static Stream $default$parallelStream(Collection c) {
        return new Stream(StreamSupport.stream(Spliterators.spliterator(c, 0), true));
    }
}
