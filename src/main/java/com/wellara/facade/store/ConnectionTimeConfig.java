/*
 * Stores connection timing values as ints in the "Connection_Time" preferences file, each under
 * its own key with a default and a range check of 1 to 100. applyConfig takes a batch of values
 * and saves each positive one that differs from what load returns now. save silently drops any
 * value outside the range, and load returns the default for any stored value outside it. Every
 * store opens its preferences through InKeConnFacade.getContext() during static initialization.
 */
package com.wellara.facade.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.wellara.facade.InKeConnFacade;

import java.util.function.Predicate;

public class ConnectionTimeConfig {
  /**
   * Accepts 1 to 100 inclusive, so 0 or 101 is rejected.
   */
  private static final Predicate<Integer> validRange = integer -> integer > 0 && integer <= 100;
  /**
   * 链接超时
   */
  public static final ConnectionTimeStore connectTime = new ConnectionTimeStore("connect", 10, validRange);
  /**
   * 握手超时
   */
  public static final ConnectionTimeStore handshakeTime = new ConnectionTimeStore("handshake", 10, validRange);
  /**
   * 登陆超时
   */
  public static final ConnectionTimeStore loginTime = new ConnectionTimeStore("login", 10, validRange);

  public static final ConnectionTimeStore heartbeatInterval = new ConnectionTimeStore("heartbeat-interval",10, validRange);
  /**
   * 订阅超时
   */
  public static final ConnectionTimeStore subscribeTime = new ConnectionTimeStore("subscribe", 10, validRange);

  public static final ConnectionTimeStore httpBackConnTime = new ConnectionTimeStore("http_back_conn_timeout", 5, validRange);

  public static final ConnectionTimeStore httpBackReadTime = new ConnectionTimeStore("http_back_read_timeout", 100, validRange);

  public static void applyConfig(int heardbeat, int connect, int handshake, int
          login, int subscribe, int httpBackConn, int httpBackRead) {
    // Comparing with load() means a value equal to the current effective value is not written. For
    // example, heartbeat 10 with nothing stored matches the default 10, so nothing is written. A
    // value such as 150 passes the positive check, but save then drops it.
    if (heardbeat > 0 && heartbeatInterval.load() != heardbeat) {
      heartbeatInterval.save(heardbeat);
    }
    if (connect > 0 && connectTime.load() != connect) {
      connectTime.save(connect);
    }
    if (handshake > 0 && handshakeTime.load() != handshake) {
      handshakeTime.save(handshake);
    }
    if (login > 0 && loginTime.load() != login) {
      loginTime.save(login);
    }
    if (subscribe > 0 && subscribeTime.load() != subscribe) {
      subscribeTime.save(subscribe);
    }
    if (httpBackConn > 0 && httpBackConnTime.load() != httpBackConn) {
      httpBackConnTime.save(httpBackConn);
    }
    if (httpBackRead > 0 && httpBackReadTime.load() != httpBackRead) {
      httpBackReadTime.save(httpBackRead);
    }
  }
  /**
   * All stores share one preferences file and clear() empties that whole file, so clearing
   * connectTime resets every key here to its default.
   */
  public static void clearAll() {
    connectTime.clear();
  }
  public static class ConnectionTimeStore {
    private final SharedPreferences prefs;

    private final String key;

    private final int defaultValue;

    private final Predicate<Integer> validator;

    public ConnectionTimeStore(final String key, final int defaultValue, final Predicate<Integer> validator) {
      prefs = InKeConnFacade.getContext().getSharedPreferences("Connection_Time", Context.MODE_PRIVATE);
      this.key = key;
      this.defaultValue = defaultValue;
      this.validator = validator;
    }

    public void save(final int time) {
      if (!validator.test(time)) {
        return;
      }
      prefs.edit().putInt(key, time).apply();
    }

    /**
     * Returns the default both when the key is missing and when the stored value fails the
     * validator.
     */
    public int load() {
      int value = prefs.getInt(key, defaultValue);
      if (!validator.test(value)) {
        return defaultValue;
      }
      return value;
    }

    @SuppressLint("ApplySharedPref")
    public void clear() {
      // commit writes synchronously, so the clear is finished before this method returns.
      prefs.edit().clear().commit();
    }
  }
}
