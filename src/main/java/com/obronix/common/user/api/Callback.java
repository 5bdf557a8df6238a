package com.obronix.common.user.api;

/**
 * Result callback of bindInfoCheck (success type S, error type E).
 */
public interface Callback<S, E> {
}
