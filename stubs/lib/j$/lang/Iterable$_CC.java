package j$.lang;

import j$.util.function.Consumer;

/** Stand-in for the library-desugaring companion of Iterable.forEach (j$ name). */
public final class Iterable$_CC {
    private Iterable$_CC() {}

    public static void $default$forEach(Iterable iterable, Consumer action) {
        for (Object o : iterable) action.accept(o);
    }
}
