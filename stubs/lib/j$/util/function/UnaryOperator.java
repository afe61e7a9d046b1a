package j$.util.function;

/** Stand-in for the library-desugaring functional interface UnaryOperator (j$ name). */
public interface UnaryOperator {
    Object apply(Object o);
}
