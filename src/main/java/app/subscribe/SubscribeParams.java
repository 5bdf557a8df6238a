/*
 * Holds the four string fields of a subscribe request and encodes them, behind a UInt16 action,
 * into the request payload. Each string is written as a UInt16 byte-length prefix followed by its
 * bytes, in the order domain, group, topic, liveId.
 */
package app.subscribe;

import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.ConnUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public final class SubscribeParams {
    private String domain;
    private String group;
    private String liveId;
    private String topic;

    /**
     * Defaults leave liveId null and topic empty; of() fills both.
     */
    public SubscribeParams() {
        this.domain = "domain";
        this.group = "group";
        this.topic = "";
    }

    public static SubscribeParams of(String liveId) {
        SubscribeParams parameters = new SubscribeParams();
        parameters.liveId = liveId;
        // The topic uses the last two characters of liveId, e.g. "123456" gives "topic_56" and "7"
        // gives "topic_7"; a null liveId throws in topicSuffix.
        parameters.topic = "topic_" + topicSuffix(liveId);
        return parameters;
    }

    private static String topicSuffix(String liveId) {
        int len = liveId.length();
        if (len <= 2) {
            return liveId;
        }
        return liveId.substring(len - 2, len);
    }

    public String toString() {
        return "SubscribeParams{domain='" + this.domain + "', group='" + this.group + "', topic='" + this.topic + "', liveid='" + this.liveId + "'}";
    }

    static byte[] encode(UInt16 action, SubscribeParams parameters) {
        byte[] domain = ConnUtils.toBytes(parameters.domain);
        UInt16 domainLen = UInt16.of(domain.length);
        byte[] group = ConnUtils.toBytes(parameters.group);
        UInt16 groupLen = UInt16.of(group.length);
        byte[] topic = ConnUtils.toBytes(parameters.topic);
        UInt16 topicLen = UInt16.of(topic.length);
        byte[] liveId = ConnUtils.toBytes(parameters.liveId);
        UInt16 liveIdLen = UInt16.of(liveId.length);
        // 10 bytes for the action and the four length prefixes
        ByteBuf buf = Unpooled.buffer(domainLen.intValue() + 10 + groupLen.intValue() + topicLen.intValue() + liveIdLen.intValue());
        action.writeTo(buf);
        domainLen.writeTo(buf);
        buf.writeBytes(domain);
        groupLen.writeTo(buf);
        buf.writeBytes(group);
        topicLen.writeTo(buf);
        buf.writeBytes(topic);
        liveIdLen.writeTo(buf);
        buf.writeBytes(liveId);
        // The array is taken before release because the buffer must not be used once released.
        byte[] body = buf.array();
        buf.release();
        return body;
    }
}
