/*
 * Holds a single constant, NORMAL, the only priority available.
 */
package com.quavatro.ingkee.network.http.priority;

public enum Priority {
    NORMAL
}
