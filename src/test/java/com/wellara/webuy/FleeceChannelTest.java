/*
 * Exercises MainActivity's "fleece/native" message channel by sending JSON text and collecting the
 * JSON messages the platform sends back on that channel meanwhile. setUp signs out first because
 * the session lasts across tests. tearDown clears the paid flag the shop test sets. The tests
 * cover the sign-in answer, is_auth before and after auth and unlogin, the shop result with and
 * without the paid flag, and no answer at all for messages that lack fields.
 */
package com.wellara.webuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.alibaba.baichuan.android.trade.AlibcTrade;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity's "fleece/native" channel (Taobao sign-in and shop pages): each answer comes as a
 * separate platform-to-Dart message, never as the reply.
 */
@RunWith(AppTestRunner.class)
public class FleeceChannelTest {
    private static final String CHANNEL = "fleece/native";

    private Dart dart;

    @Before
    public void setUp() throws Exception {
        // A new Dart builds a new MainActivity for each test.
        dart = new Dart();
        // The Taobao session is process-wide.
        send("{\"type\":\"unlogin\",\"data\":\"\"}");
    }

    @After
    public void tearDown() {
        // The paid flag is set through a static call, so leaving it true would change later tests'
        // shop answers.
        AlibcTrade.setPaid(false);
    }

    @Test
    public void authAnswersWithTheSession() throws Exception {
        // init is answered with nothing.
        assertEquals(0, send("{\"type\":\"init\",\"data\":\"\"}").size());

        // The first message back after auth carries the session fields.
        JSONObject answer = send("{\"type\":\"auth\",\"data\":\"\"}").get(0);

        assertEquals("auth", answer.getString("type"));
        assertEquals("success", answer.getString("message"));
        assertEquals(1, answer.getInt("result"));
        JSONObject data = answer.getJSONObject("data");
        assertNotNull(data.getString("open_id"));
        assertNotNull(data.getString("open_sid"));
        assertNotNull(data.getString("top_access_token"));
    }

    @Test
    public void isAuthFollowsAuthAndUnlogin() throws Exception {
        assertFalse(isAuth());
        send("{\"type\":\"auth\",\"data\":\"\"}");
        assertEquals(true, isAuth());

        // unlogin sends nothing back but turns is_auth to false.
        assertEquals(0, send("{\"type\":\"unlogin\",\"data\":\"\"}").size());
        assertFalse(isAuth());
    }

    @Test
    public void shopAnswersWithTheTradesResult() throws Exception {
        send("{\"type\":\"init\",\"data\":\"\"}");
        String shop = "{\"type\":\"shop\",\"data\":{\"page_code\":\"detail\",\"item_id\":\"1001\","
                + "\"taoke\":{\"pid\":\"mm_1_2_3\",\"sub_pid\":\"s\",\"union_id\":\"u\",\"seller_id\":42}}}";

        JSONObject unpaid = send(shop).get(0);
        assertEquals("shop", unpaid.getString("type"));
        assertEquals("failure", unpaid.getString("message"));
        assertEquals(0, unpaid.getInt("result"));
        // A failed shop answer has no data field at all.
        assertFalse(unpaid.has("data"));

        AlibcTrade.setPaid(true);
        // replace changes only page_code here, since "detail" appears once in the message.
        JSONObject paid = send(shop.replace("detail", "shop")).get(0);
        assertEquals("success", paid.getString("message"));
        assertEquals(1, paid.getInt("result"));
    }

    @Test
    public void incompleteMessagesGetNoAnswer() throws Exception {
        send("{\"type\":\"init\",\"data\":\"\"}");

        // A message without data, one without type, and a taoke without seller_id all get no
        // messages back.
        assertEquals(0, send("{\"type\":\"is_auth\"}").size());
        assertEquals(0, send("{\"data\":\"\"}").size());
        assertEquals(0, send("{\"type\":\"shop\",\"data\":{\"page_code\":\"detail\",\"item_id\":\"1001\","
                + "\"taoke\":{\"pid\":\"p\",\"sub_pid\":\"s\",\"union_id\":\"u\"}}}").size());
    }

    private boolean isAuth() throws Exception {
        JSONObject answer = send("{\"type\":\"is_auth\",\"data\":\"\"}").get(0);
        // is_auth answers with result 0 even when auth is true.
        assertEquals(0, answer.getInt("result"));
        return answer.getJSONObject("data").getBoolean("auth");
    }

    /** Sends a message; the platform's messages on the channel since, as JSON. No reply ever comes. */
    private List<JSONObject> send(String message) throws Exception {
        // The count before sending marks where this send's answers start in received.
        int before = dart.received.size();
        // The channel never replies directly; answers come only as separate messages.
        assertEquals(null, dart.send(CHANNEL, message));
        List<JSONObject> answers = new ArrayList<>();
        for (Object[] received : dart.received.subList(before, dart.received.size())) {
            if (CHANNEL.equals(received[0])) {
                // Answers on this channel arrive as JSON text; entries of other channels are
                // skipped.
                answers.add(new JSONObject((String) received[1]));
            }
        }
        return answers;
    }
}
