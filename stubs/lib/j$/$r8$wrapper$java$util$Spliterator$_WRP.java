package j$;

import j$.util.Spliterator;

/** Stand-in for the library-desugaring wrapper turning a j$ Spliterator back into a java.util one. */
public final class $r8$wrapper$java$util$Spliterator$_WRP {
    private $r8$wrapper$java$util$Spliterator$_WRP() {}

    public static java.util.Spliterator convert(Spliterator s) {
        return s == null ? null : s.value;
    }
}
