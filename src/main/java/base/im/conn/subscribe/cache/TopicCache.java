/*
 * Holds one process-wide topic array as a volatile static.
 */
package base.im.conn.subscribe.cache;

/**
 * The backup topics of the last connection config.
 */
public final class TopicCache {
    private static volatile String[] topics;

    private TopicCache() {
    }

    public static void save(String[] newTopics) {
        if (newTopics != null && newTopics.length > 0) {
            // Cloned so later writes to the caller's array don't reach the cache; null or empty
            // input keeps the previous topics.
            topics = newTopics.clone();
        }
    }

    public static void clear() {
        topics = null;
    }
}
