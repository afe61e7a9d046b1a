package j$.util;

import j$.util.function.UnaryOperator;

import java.util.Arrays;
import java.util.Comparator;
import java.util.ListIterator;
import java.util.Spliterators;

/**
 * Stand-in for the library-desugaring companion of List's default methods (j$ name): each works
 * on the java.util.List through its list iterator, so it never calls back into the list's own
 * overridden default methods.
 */
public final class List$_CC {
    private List$_CC() {}

    public static void $default$replaceAll(java.util.List list, UnaryOperator operator) {
        ListIterator it = list.listIterator();
        while (it.hasNext()) it.set(operator.apply(it.next()));
    }

    public static void $default$sort(java.util.List list, Comparator comparator) {
        Object[] a = list.toArray();
        Arrays.sort(a, comparator);
        ListIterator it = list.listIterator();
        for (Object o : a) {
            it.next();
            it.set(o);
        }
    }

    public static Spliterator $default$spliterator(java.util.List list) {
        return new Spliterator(Spliterators.spliterator(list, java.util.Spliterator.ORDERED));
    }
}
