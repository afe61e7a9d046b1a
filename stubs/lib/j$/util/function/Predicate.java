package j$.util.function;

/** Stand-in for the library-desugaring functional interface Predicate (j$ name). */
public interface Predicate {
    boolean test(Object o);
}
