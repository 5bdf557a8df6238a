/*
 * Mutable parameter holder whose setters store the URL, header map and RequestDefinition and
 * return this, so calls chain, for example new ParamEntity().requestUrl(u).headers(h).builder(b).
 * getBuilder returns the last definition set, or null if none was set.
 */
package com.quavatro.ingkee.network.http.param;

import app.http.request.RequestDefinition;

import java.util.LinkedHashMap;

public class ParamEntity implements IParamEntity {
    public String requestUrl;
    public LinkedHashMap headerMap;
    private RequestDefinition builder;

    @Override
    public ParamEntity requestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    @Override
    public ParamEntity headers(LinkedHashMap headerMap) {
        this.headerMap = headerMap;
        return this;
    }

    @Override
    public ParamEntity builder(RequestDefinition builder) {
        this.builder = builder;
        return this;
    }

    @Override
    public RequestDefinition getBuilder() {
        return builder;
    }

}
