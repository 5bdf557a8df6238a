/*
 * Builds a URL by appending every non-null entry of the given maps, in map iteration order, to a
 * base URL. Values are URL-encoded as UTF-8; keys are appended as they are. getInstance returns a
 * new instance on each call, so no state is shared between calls.
 */
package app.http.request;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UrlBuilder {

    public static synchronized UrlBuilder getInstance() {
        return new UrlBuilder();
    }

    /**
     * 组装URL
     */
    public String buildUrl(String url, Map<String, Object>... maps) {
        // A null or empty URL throws IllegalAccessError instead of returning.
        if (TextUtils.isEmpty(url)) throw new IllegalAccessError("URL为空");
        StringBuffer keyString = new StringBuffer();
        Uri cacheUrl = Uri.parse(url);
        Set<String> s = cacheUrl.getQueryParameterNames();
        if (s.size() != 0) {
            keyString.append(url + "&" );
        } else if(url.charAt(url.length()-1) != '?'){
            keyString.append(url.concat("?"));
        } else {
            keyString.append(url);
        }
        // With no maps, the result is the base URL with its trailing separator.
        if (maps == null) {
            return keyString.toString();
        }
        for(Map<String,Object> map : maps){//循环maps
            if (map != null && map.size() > 0) {
                Set<Map.Entry<String, Object>> paramKeyVlaues = map.entrySet();
                Iterator<Map.Entry<String, Object>> keyValue = paramKeyVlaues.iterator();
                while (keyValue.hasNext()) {
                    Map.Entry<String, Object> tmp = keyValue.next();
                    // Entries with a null value are dropped, key included.
                    if (tmp.getValue() == null) continue;
                    String key = tmp.getKey();
                    String value = tmp.getValue().toString();
                    /* 处理第一个元素前冒 & */
                    if (keyString.lastIndexOf("?")!= keyString.length() - 1 && keyString.lastIndexOf("&") != keyString.length() - 1) {
                        keyString.append("&");
                    }
                    try {
                        keyString.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            }

        }
        return keyString.toString();
    }
}
