/*
 * Checked exception carrying only a message, for connection errors.
 */
package com.wellara.conn.core;

public class InkeConnException extends Exception {
    public InkeConnException(String message) {
        super(message);
    }
}
