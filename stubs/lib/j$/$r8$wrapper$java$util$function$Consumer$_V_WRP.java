package j$;

import j$.util.function.Consumer;

/** Stand-in for the library-desugaring wrapper turning a java.util.function.Consumer into a j$ one. */
public final class $r8$wrapper$java$util$function$Consumer$_V_WRP {
    private $r8$wrapper$java$util$function$Consumer$_V_WRP() {}

    public static Consumer convert(java.util.function.Consumer c) {
        return c == null ? null : c::accept;
    }
}
