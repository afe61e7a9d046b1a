package j$.util;

/** Stand-in for the library-desugaring Spliterator (j$ name): carries a java.util.Spliterator. */
public final class Spliterator {
    public final java.util.Spliterator value;

    public Spliterator(java.util.Spliterator value) {
        this.value = value;
    }
}
