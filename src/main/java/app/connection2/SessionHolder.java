/*
 * Owns at most one Connection, created lazily on open and dropped on close. All three methods are
 * synchronized on the holder.
 */
package app.connection2;

import app.connection.ConnectionManager;
import app.subscribe.Subscriber;

import com.wellara.conn.core.uint.ULong;
import com.wellara.facade.InKeConnFacade;

import java.util.Map;

public class SessionHolder {

    private volatile Connection session;

    public synchronized void open(ULong uid) {
        // On the first open, every subscriber the facade already holds is subscribed again. Later
        // opens reuse the session and only call connect.
        if (session == null) {
            session = ConnectionManager.createSession(uid);
            Map<String, Subscriber> subscribers = InKeConnFacade.getInstance().getSubscribers();
            if (subscribers != null && subscribers.size() > 0) {
                for (Subscriber subscriber : subscribers.values()) {
                    subscriber.subscribe();
                }
            }
        }
        session.connect("process start");
    }

    public synchronized void close() {
        if (session != null) {
            session.shutdown();
        }
        // Subscribers are cleared even when there was no session, so the next open has none to
        // resubscribe.
        InKeConnFacade.getInstance().getSubscribers().clear();
        session = null;
    }

    public synchronized Connection getConnection() {
        return session;
    }
}
