/*
 * Immutable event holding one flag: whether the login succeeded.
 */
package com.wellara.conn.core.event.login;

public class LoginResultEvent {
    public final boolean success;

    public LoginResultEvent(boolean success) {
        this.success = success;
    }
}
