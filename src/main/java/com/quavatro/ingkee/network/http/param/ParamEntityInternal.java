/*
 * Extends ParamEntity with a Path that groups a request definition, URL, async flag, timeout and
 * Priority, plus a map of string request parameters.
 */
package com.quavatro.ingkee.network.http.param;

import app.http.request.RequestDefinition;

import com.quavatro.ingkee.network.http.priority.Priority;

import java.util.Map;

public class ParamEntityInternal extends ParamEntity {
    public static class Path {
        public RequestDefinition builder;
        public String url;
        public boolean async;
        public long timeout;
        public Priority priority;
    }

    public Path path;
    public Map<String, String> paramsMap;
}
