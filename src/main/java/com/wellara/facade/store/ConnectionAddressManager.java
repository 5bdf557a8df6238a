/*
 * Keeps a list of server addresses in SharedPreferences, with an in-memory cache in front of it.
 * The static methods save non-empty lists, load the current list (logging a warning when it is
 * missing) and clear it, all through one store. That store writes each address's toString followed
 * by ";" and parses "host:port" entries back on load. The store is built from
 * InKeConnFacade.getContext() when the class is first loaded, so that context must be ready before
 * any call here.
 */
package com.wellara.facade.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellara.conn.core.address.ServerAddress;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.facade.InKeConnFacade;

import java.util.ArrayList;
import java.util.List;

public class ConnectionAddressManager {
  private static final ConnAddressStore store = new ConnAddressStore(InKeConnFacade.getContext()
      , "Connection");

  public static void saveAddresses(List<ServerAddress> addresses) {
    // A null or empty list is ignored, so the stored addresses stay as they were.
    if(addresses != null && addresses.size() >= 1){
      ConnLog.info("IpManager","更新 host: " + addresses.toString());
      store.save(addresses);
    }
  }

  public static void clearAddresses(){
    store.clear();
  }

  public static List<ServerAddress> loadAddresses(){
    List<ServerAddress> addresses = store.load();
    // The result may be null when nothing could be parsed, and callers must handle that.
    if(addresses == null || addresses.size() < 1){
      ConnLog.warn("IpManager","用户链接地址为空，重新请求地址");
    }
    return addresses;
  }

  public static class ConnAddressStore {
    private String key;
    private final SharedPreferences prefs;
    private List<ServerAddress> cachedAddresses;

    ConnAddressStore(Context context, String namePre) {
      prefs = context.getSharedPreferences("connection", Context.MODE_PRIVATE);
      key = namePre;
    }

    public void save(List<ServerAddress> addresses) {
      StringBuilder sb = new StringBuilder();
      for (ServerAddress address : addresses) {
        sb.append(address.toString()).append(";");
      }
      String str = sb.toString();
      // If the serialized string matches the stored one, the write is skipped and the cache is
      // left as it was.
      String local = prefs.getString(key, "");
      if(local.equals(str)){
        return;
      }
      prefs.edit().putString(key, str).apply();
      synchronized (this){
        cachedAddresses = addresses;
      }
    }

    public List<ServerAddress> load() {
      synchronized (this){
        if(cachedAddresses != null){
          return cachedAddresses;
        }
      }
      String raw = prefs.getString(key, "");
      // For example, "a:80;b:81;" splits into "a:80" and "b:81", because split drops the trailing
      // empty piece.
      String[] authentication = raw.split(";");
      ArrayList<ServerAddress> ret = null;

      // each entry is stored as "host:port"
      for (String auth : authentication) {
        if (TextUtils.isEmpty(auth)) {
          continue;
        }

        String[] split = auth.split(":");
        // Any entry that does not split into exactly two parts, such as one holding extra colons,
        // is skipped.
        if (split.length == 2) {
          if (ret == null) {
            ret = new ArrayList<>();
          }

          // A port that is not a number throws NumberFormatException, and that exception leaves
          // load.
          int port = Integer.parseInt(split[1]);
          ret.add(new ServerAddress(split[0], port));
        }
      }
      synchronized (this){
        // Only a non-empty result is cached, so when nothing is stored each call reads preferences
        // again and returns null.
        if(ret != null && ret.size() > 0){
          cachedAddresses = ret;
        }
      }
      return ret;
    }

    @SuppressLint("ApplySharedPref")
    public void clear() {
      // Clears the whole "connection" preferences file synchronously, then drops the cache so the
      // next load reads from disk.
      prefs.edit().clear().commit();
      synchronized (this){
        cachedAddresses = null;
      }
    }
  }
}
