package j$.util.stream;

/** Stand-in for the library-desugaring Stream (j$ name): carries a java.util.stream.Stream. */
public final class Stream {
    public final java.util.stream.Stream value;

    public Stream(java.util.stream.Stream value) {
        this.value = value;
    }
}
