/*
 * Wraps a supplier so that its value is computed once and then cached.
 */
package app.lazy;

public final class Lazies {

    public static <T> Supplier<T> lazyOf(final Supplier<? extends T> supplier) {
        return new LazyImpl<T>(supplier);
    }

}
