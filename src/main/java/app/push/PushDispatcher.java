/*
 * Process-wide singleton that fans each dispatched JSON push out to every registered
 * MessageListener through a java.util.Observable.
 */
package app.push;

import java.util.Observable;

import org.json.JSONObject;

public class PushDispatcher {
    private static final PushDispatcher INSTANCE = new PushDispatcher();
    private final ExtendObservable observable;

    private PushDispatcher() {
        this.observable = new ExtendObservable();
    }

    public static PushDispatcher getInstance() {
        return INSTANCE;
    }

    public void addListener(MessageListener listener) {
        this.observable.addObserver(listener);
    }

    public final void dispatch(JSONObject entity) {
        // Observable.notifyObservers does nothing unless the changed flag is set, and it clears
        // the flag afterwards, so each dispatch must set it first.
        this.observable.setChanged();
        this.observable.notifyObservers(entity);
    }

    // widens setChanged so the dispatcher can mark a change before notifying
    static class ExtendObservable extends Observable {
        ExtendObservable() {
        }

        @Override
        public synchronized void setChanged() {
            super.setChanged();
        }
    }
}
