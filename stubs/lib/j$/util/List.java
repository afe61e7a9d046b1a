package j$.util;

import j$.util.function.Consumer;
import j$.util.function.Predicate;
import j$.util.function.UnaryOperator;
import j$.util.stream.Stream;

/**
 * Stand-in for the Java 8 library-desugaring List interface (j$ name, not served by any registry):
 * only the default-method forms that the bundled UPnP lists override, in their j$ types.
 */
public interface List {
    void forEach(Consumer action);

    Stream parallelStream_2();

    boolean removeIf(Predicate filter);

    void replaceAll(UnaryOperator operator);

    Spliterator spliterator_2();

    Stream stream_2();
}
