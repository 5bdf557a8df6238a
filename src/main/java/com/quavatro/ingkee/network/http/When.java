/*
 * Holds a single constant, ALWAYS, so no other choice exists.
 */
package com.quavatro.ingkee.network.http;

/**
 * When a {@link app.http.request.RequestDefinition.NotNull} check applies.
 */
public enum When {
    ALWAYS
}
