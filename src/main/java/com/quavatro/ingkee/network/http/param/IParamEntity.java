/*
 * Declares chained setters for request URL, headers and request definition, each returning a
 * ParamEntity, plus a getter for the stored definition.
 */
package com.quavatro.ingkee.network.http.param;

import app.http.request.RequestDefinition;

import java.io.Serializable;
import java.util.LinkedHashMap;

public interface IParamEntity extends Serializable {
    public ParamEntity requestUrl(String requestUrl);

    public ParamEntity headers(LinkedHashMap headerMap);

    public ParamEntity builder(RequestDefinition builder);

    public RequestDefinition getBuilder();
}
