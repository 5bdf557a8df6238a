/*
 * Builds HTTP requests on top of HttpRequest. The constructor sets request type 0 and seeds the
 * atom params from the SDK's device info. Each header map gets the app key from ServiceInfoStorage
 * added. Entity fields are copied into the params map through reflection. Any URL given to
 * parseUrlInterceptor is rewritten by the ServiceInfoService registered with ComponentFramework.
 */
package com.obronix.common.serviceinfo.http;

import android.util.Log;

import app.http.request.HttpRequest;

import com.quavatro.ingkee.atom.AtomSdk;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.obronix.common.serviceinfo.ServiceInfoStorage;
import com.obronix.common.serviceinfo.api.ServiceInfoService;
import com.wellara.core.framework.ComponentFramework;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class NvwaURLBuilder extends HttpRequest {
    public NvwaURLBuilder() {
        setRequestType((byte) 0);
        setAtomParamsMap(AtomSdk.getInstance().getDeviceInfo().getAtomParams());
    }

    @Override
    public LinkedHashMap<String, String> getHeaderMap() {
        LinkedHashMap<String, String> map = super.getHeaderMap();
        // The app key is added to the map that the parent builds, so every header the parent
        // supplies is kept.
        map.put("uberctx-_namespace_appkey_", ServiceInfoStorage.getAppKey());
        return map;
    }

    @Override
    protected void parseParams(Map<String, Field> fieldMap, IParamEntity entity, Map<String, Object> paramsMap) {
        // A null fieldMap leaves paramsMap untouched and logs nothing.
        if (fieldMap != null) {
            try {
                for (Map.Entry<String, Field> entry : fieldMap.entrySet()) {
                    // Fields whose value is null are skipped, so a field left unset is never sent.
                    // If an IllegalAccessException occurs, the loop ends at that field, and
                    // entries already put stay in paramsMap.
                    Object value = entry.getValue().get(entity);
                    if (value != null) {
                        paramsMap.put(entry.getKey(), value);
                        Log.d("IKNetwork", "parse: entityMap.put" + entry.getKey() + "/value:" + value);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            Log.d("IKNetwork", "parse: paramsMap.toString" + paramsMap.toString());
        }
    }

    @Override
    public String parseUrlInterceptor(String url) {
        // The service is looked up on every call, so the rewrite always follows whichever
        // ServiceInfoService is currently registered.
        return ComponentFramework.getInstance().getService(ServiceInfoService.class).getUrl(url);
    }

}
