package j$;

import j$.util.function.Predicate;

/** Stand-in for the library-desugaring wrapper turning a java.util.function.Predicate into a j$ one. */
public final class $r8$wrapper$java$util$function$Predicate$_V_WRP {
    private $r8$wrapper$java$util$function$Predicate$_V_WRP() {}

    public static Predicate convert(java.util.function.Predicate p) {
        return p == null ? null : p::test;
    }
}
