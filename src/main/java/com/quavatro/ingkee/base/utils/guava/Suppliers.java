/*
 * Decorators for Supplier: one caches the first result, the other puts a lock around each call.
 * Both keep the delegate and call it only from get().
 */
package com.quavatro.ingkee.base.utils.guava;

public final class Suppliers {

    private Suppliers() {
    }

    /**
     * The delegate runs once, on the first get; later calls return that value.
     */
    public static <T> Supplier<T> memoize(final Supplier<T> delegate) {
        return new Supplier<T>() {
            // volatile and written after value, so a thread that sees true also sees the value;
            // that fast path then skips the lock.
            private volatile boolean initialized;
            private T value;

            @Override
            public T get() {
                if (!initialized) {
                    synchronized (this) {
                        if (!initialized) {
                            // If the delegate throws, initialized stays false and the next get
                            // tries again; a null result is cached like any other.
                            value = delegate.get();
                            initialized = true;
                        }
                    }
                }
                return value;
            }
        };
    }

    /**
     * Calls to get are serialised on the returned supplier.
     */
    public static <T> Supplier<T> synchronizedSupplier(final Supplier<T> delegate) {
        return new Supplier<T>() {
            @Override
            public synchronized T get() {
                return delegate.get();
            }
        };
    }
}
