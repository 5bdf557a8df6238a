/*
 * A bounded set of recent frame ids, shared by UniqueMsgHandler and ReliableSupportHandler.
 */
package com.wellara.conn.core.reliable;

import com.wellara.conn.core.Packet;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The ids ("cmd:seq") of the most recent frames, at most capacity of them.
 */
public class MessageTracker {
    private final Map<String, Boolean> recent;

    public MessageTracker(final int capacity) {
        // Kept in insertion order, so the oldest id goes first and recording a duplicate does not
        // refresh it. With capacity 3, recording a, b, c and then d evicts a.
        recent = new LinkedHashMap<String, Boolean>(16, 0.75f, false) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
                return size() > capacity;
            }
        };
    }

    static String idOf(Packet packet) {
        return packet.cmd + ":" + packet.seq;
    }

    /** Records the id; false when it was already recorded. */
    public synchronized boolean record(String id) {
        return recent.put(id, Boolean.TRUE) == null;
    }

    public synchronized void clear() {
        recent.clear();
    }
}
