/*
 * Memoizing supplier returned by lazyOf. Because getImpl is synchronized, only one thread calls
 * the delegate at a time, and the others wait for the cached value.
 */
package app.lazy;

/**
 * 首次调用 getImpl 时才从 delegate 取值，之后返回缓存的值
 */
class LazyImpl<T> implements Supplier<T> {

    final Supplier<? extends T> delegate;

    T value;

    LazyImpl(Supplier<? extends T> delegate) {
        this.delegate = delegate;
        this.value = null;
    }

    @Override
    public synchronized T getImpl() {
        // A null result is not cached, so the delegate runs again on the next call.
        if (value == null) {
            value = delegate.getImpl();
        }
        return value;
    }
}
