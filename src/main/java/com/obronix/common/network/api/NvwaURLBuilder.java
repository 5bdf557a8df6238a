/*
 * Request builder that fills each request from the current service configuration. It starts as
 * request type 0 with the device's atom parameters and adds an app-key header every time headers
 * are read. It copies the entity's non-null fields into the parameter map by reflection, and it
 * resolves URLs through ServiceInfoService.
 */
package com.obronix.common.network.api;

import android.util.Log;

import app.http.request.HttpRequest;

import com.wellara.core.framework.ComponentFramework;
import com.quavatro.ingkee.atom.AtomSdk;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.obronix.common.serviceinfo.api.ServiceInfoService;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class NvwaURLBuilder extends HttpRequest {

    public NvwaURLBuilder() {
        super();
        setRequestType((byte) 0);
        setAtomParamsMap(AtomSdk.getInstance().getDeviceInfo().getAtomParams());
    }

    @Override
    public LinkedHashMap<String,String> getHeaderMap(){
        LinkedHashMap<String,String> headerMap = super.getHeaderMap();
        // The key is looked up on each call, so a changed app key reaches the next request.
        // Because put replaces an existing entry, repeated calls add no duplicate header.
        headerMap.put("uberctx-_namespace_appkey_", ComponentFramework.getInstance().getService(ServiceInfoService.class).getAppkey());
        return headerMap;
    }

    /**
     * 将entity中的字段值放入paramsMap
     */
    @Override
    protected void parseParams(Map<String, Field> fieldMap, IParamEntity entity, Map<String, Object> paramsMap) {
        if(null==fieldMap){
            return;
        }
        try {
            // The try wraps the whole loop, so one inaccessible field stops the copying there, and
            // entries copied before it stay in paramsMap.
            for (Map.Entry<String, Field> entry : fieldMap.entrySet()) {
                Object value = entry.getValue().get(entity);
                // Null fields are skipped, so an unset field adds no entry at all rather than a
                // null or empty one.
                if (null != value) {
                    paramsMap.put(entry.getKey(), value);
                    Log.d("IKNetwork","parse: entityMap.put"+ entry.getKey()+"/value:"+value);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        Log.d("IKNetwork","parse: paramsMap.toString"+paramsMap.toString());
    }

    /**由ServiceInfoService解析请求地址*/
    @Override
    public String parseUrlInterceptor(String url) {
        // The URL passed in is replaced entirely by whatever ServiceInfoService maps it to.
        return ComponentFramework.getInstance().getService(ServiceInfoService.class).getUrl(url);
    }
}
