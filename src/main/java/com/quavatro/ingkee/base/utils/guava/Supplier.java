/*
 * Minimal value-source interface; Suppliers wraps it to add caching or locking.
 */
package com.quavatro.ingkee.base.utils.guava;

/**
 * Supplies a value on each get.
 */
public interface Supplier<T> {
    T get();
}
