package j$;

import j$.util.stream.Stream;

/** Stand-in for the library-desugaring wrapper turning a j$ Stream back into a java.util.stream one. */
public final class $r8$wrapper$java$util$stream$Stream$_WRP {
    private $r8$wrapper$java$util$stream$Stream$_WRP() {}

    public static java.util.stream.Stream convert(Stream s) {
        return s == null ? null : s.value;
    }
}
