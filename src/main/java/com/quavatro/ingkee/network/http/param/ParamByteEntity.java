/*
 * Holds a request URL and a raw byte array in public fields that callers read and write directly.
 */
package com.quavatro.ingkee.network.http.param;

import app.http.request.RequestDefinition;

import java.util.LinkedHashMap;

public class ParamByteEntity implements IParamEntity {

    public String requestUrl;
    public byte[] bytes;

    @Override
    public ParamEntity requestUrl(String requestUrl) {
        return null;
    }

    @Override
    public ParamEntity headers(LinkedHashMap headerMap) {
        return null;
    }

    @Override
    public ParamEntity builder(RequestDefinition builder) {
        return null;
    }

    @Override
    public RequestDefinition getBuilder() {
        return null;
    }
}
