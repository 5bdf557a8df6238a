/*
 * Sent by AwaitedRequest on a timeout; timeout holds the getTimeout value of the timer that fired.
 */
package com.wellara.conn.core.timer;

/**
 * A step got no answer in time. type: 0 handshake, 1 login, 2 subscribe/unsubscribe; timeout in
 * milliseconds.
 */
public class TimeoutEvent {
    public final int type;
    public final long timeout;

    public TimeoutEvent(int type, long timeout) {
        this.type = type;
        this.timeout = timeout;
    }
}
