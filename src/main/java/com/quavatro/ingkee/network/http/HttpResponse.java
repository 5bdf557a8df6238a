/*
 * Result of one HTTP call or cache read, marked successful by default. The headers constructor
 * stamps the current time, while the time constructor keeps the given time and leaves headers
 * null.
 */
package com.quavatro.ingkee.network.http;

public class HttpResponse{
    public long timestamp;
    public boolean fromCache = false;
    public boolean success = true;
    public String resultJson;
    public okhttp3.Headers headers;
    public String message = "";

    public HttpResponse(String json, okhttp3.Headers h){
        resultJson = json;
        timestamp = System.currentTimeMillis();
        headers = h;
    }

    public HttpResponse(String json, long time) {
        this.resultJson = json;
        this.timestamp = time;
    }

    public void setMessage(String message) {
        this.success = false;
        this.message = message;
    }
}
