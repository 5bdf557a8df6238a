/*
 * Builds an outgoing business message that wraps a single body in the ms array.
 */
package com.obronix.common.newconnection.api.entity;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * A business message as sent: {"b": {"ev": event}, "broadcast": {"channel": ...}, "ms": [body]}.
 */
public class ConnMessageEntity extends BaseDataEntity {
    public Broadcast broadcast;
    public Body b;
    public BaseDataEntity[] ms;

    /**
     * ms always gets exactly one element, the given body. b carries only ev, and broadcast is
     * stored as passed, so it may be null.
     */
    public ConnMessageEntity(Broadcast broadcast, String ev, BaseDataEntity body) {
        this.broadcast = broadcast;
        this.b = new Body(ev);
        this.ms = new BaseDataEntity[]{body};
    }

    public static class Broadcast extends BaseDataEntity {
        public String channel;

        public Broadcast(String channel) {
            this.channel = channel;
        }
    }

    public static class Body extends BaseDataEntity {
        public String ev;

        /**
         * Package-private, so code outside this package builds a Body only through the
         * ConnMessageEntity constructor.
         */
        Body(String ev) {
            this.ev = ev;
        }
    }
}
