/*
 * Immutable holder of two values of any types, built only through create because the constructor
 * is private; either value may be null.
 */
package com.quavatro.ingkee.base.utils.tuple;

public final class Pair<F, S> {
    private final F first;
    private final S second;

    private Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> create(F first, S second) {
        return new Pair<>(first, second);
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }
}
