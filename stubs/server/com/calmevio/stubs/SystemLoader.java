package com.calmevio.stubs;

/**
 * Part of the test stand-ins: Robolectric loads a stand-in again in each sandbox, so the servers
 * run in the system class loader's copy of a class where it can see one, and other copies call it.
 */
final class SystemLoader {
    private SystemLoader() {
    }

    /** The system class loader's copy of c, or c itself where that loader can't see it. */
    static Class<?> owner(Class<?> c) {
        try {
            return Class.forName(c.getName(), false, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return c;
        }
    }

    /** Calls the public static method of that name, with no arguments, on c. */
    static Object call(Class<?> c, String method) {
        try {
            return c.getMethod(method).invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
