/*
 * Minimal value-producing interface shared by lazyOf and its memoizing wrapper.
 */
package app.lazy;

public interface Supplier<T> {

    T getImpl();
}
