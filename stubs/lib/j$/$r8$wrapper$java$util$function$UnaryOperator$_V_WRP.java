package j$;

import j$.util.function.UnaryOperator;

/** Stand-in for the library-desugaring wrapper turning a java.util.function.UnaryOperator into a j$ one. */
public final class $r8$wrapper$java$util$function$UnaryOperator$_V_WRP {
    private $r8$wrapper$java$util$function$UnaryOperator$_V_WRP() {}

    public static UnaryOperator convert(java.util.function.UnaryOperator op) {
        return op == null ? null : op::apply;
    }
}
