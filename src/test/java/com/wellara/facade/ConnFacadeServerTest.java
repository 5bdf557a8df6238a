package com.wellara.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.connection.facade.ConnFacadeHelper;
import conn.send.SendCallback;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.address.ServerAddress;
import com.wellara.conn.core.event.login.LoginResultEvent;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.conn.ConnServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ConnFacadeServerTest {
    private ConnServer server;

    @After
    public void tearDown() {
        ConnFacadeHelper.disconnect();
        if (server != null) server.stop();
    }

    @Test
    public void connectsLogsInSendsAndReceivesRoomMessages() throws Exception {
        server = new ConnServer(0).start();
        BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        InKeConnFacade facade = InKeConnFacade.getInstance();
        facade.Builder()
                .setSession(com.wellara.conn.core.uint.UInt.of(7))
                .setJsonHandler(() -> new JSONObject())
                .addListener(new ConnectionListener() {
                    @Override
                    public void onUserEvent(Object event) {
                        if (event instanceof LoginResultEvent) events.add(event);
                    }
                })
                .start((Application) RuntimeEnvironment.getApplication());
        InKeConnFacade.ConnConfig config = new InKeConnFacade.ConnConfig();
        config.endpoints = new ArrayList<>();
        config.endpoints.add(new ServerAddress("127.0.0.1", server.getPort()));
        facade.refresh(config);

        BlockingQueue<JSONObject> roomMessages = new LinkedBlockingQueue<>();
        ConnFacadeHelper.registerObserver("room.msg", "cr.pub", roomMessages::add);
        ConnFacadeHelper.connect(42);
        Object login = events.poll(10, TimeUnit.SECONDS);
        assertTrue(login instanceof LoginResultEvent && ((LoginResultEvent) login).success);

        BlockingQueue<Object> replies = new LinkedBlockingQueue<>();
        ConnFacadeHelper.sendMessage(new JSONObject("{\"b\":{\"ev\":\"chat\"},\"text\":\"hi\"}"), new SendCallback() {
            @Override
            public void onFail(int code, Throwable cause) {
                replies.add(code);
            }

            @Override
            public void onSuccess(JSONObject msg) {
                replies.add(msg);
            }
        });
        JSONObject reply = (JSONObject) replies.poll(10, TimeUnit.SECONDS);
        assertEquals("hi", reply.getJSONObject("request").getString("text"));

        assertTrue(ConnFacadeHelper.subscribe2("12345"));
        JSONObject roomMessage = new JSONObject("{\"b\":{\"ev\":\"room.msg\"},\"ms\":[{\"tp\":\"cr.pub\",\"bd\":{\"n\":1}}]}");
        long deadline = System.currentTimeMillis() + 10_000;
        JSONObject received = null;
        while (received == null && System.currentTimeMillis() < deadline) {
            server.publish("12345", roomMessage);
            received = roomMessages.poll(200, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, received.getJSONArray("ms").getJSONObject(0).getJSONObject("bd").getInt("n"));
    }
}
