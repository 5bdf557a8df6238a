/*
 * Request whose method field is GET; everything else comes from BaseRequest.
 */
package com.quavatro.ingkee.network.http.request;

/** GET 请求 */
public class GetRequest extends BaseRequest<GetRequest> {

    protected String method = "GET";

    public GetRequest(String url) {
        super(url);
    }

}
