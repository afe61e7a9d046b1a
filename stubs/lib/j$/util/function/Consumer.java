package j$.util.function;

/** Stand-in for the library-desugaring functional interface Consumer (j$ name). */
public interface Consumer {
    void accept(Object o);
}
