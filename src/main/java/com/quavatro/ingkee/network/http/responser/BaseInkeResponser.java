/*
 * Responser for replies whose JSON carries an error code under dm_error and a message under
 * error_msg. parser stores the raw string and runs parseHeader. Only on success with non-empty
 * text does it hand the body to the subclass's parserBody, and it logs when the body was not
 * parsed.
 */
package com.quavatro.ingkee.network.http.responser;

import android.text.TextUtils;
import android.util.Log;

import app.http.request.RequestDefinition;

import org.json.JSONObject;

public abstract class BaseInkeResponser extends AbstractResponser {
    private static final String TAG = "BaseInkeResponser";

    protected final String REQ_CODE = "dm_error";
    protected final String REQ_MSG = "error_msg";
    protected final String REQ_EXPIRE_TIME = "expire_time";
    protected final int SUCCESS_CODE = 0; //成功的resultCode
    protected final String DEFAULT_ERROR_MESSAGE = "网络不稳定，请重试";

    /**
     * The last string passed to parser, kept unparsed; volatile makes a write from one thread
     * visible to reads on others.
     */
    private volatile String rawResult;

    public String getRawResult() {
        return rawResult;
    }

    /**
     * A missing dm_error counts as 0, so {} succeeds. {"dm_error":5} fails with errorCode 5 and,
     * without error_msg, the default message. A null json returns false and leaves both fields as
     * they were.
     */
    @Override
    public boolean isSuccess(JSONObject json) {
        if (null != json) {
            errorCode = json.optInt(REQ_CODE, SUCCESS_CODE);
            errorMessage = json.optString(REQ_MSG, DEFAULT_ERROR_MESSAGE);
            if (errorCode == SUCCESS_CODE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void parser(String responseString) {
        this.rawResult = responseString;
        try {
            JSONObject jsonObject = parseHeader(responseString);
            boolean parserBody = false;
            if (isSuccess()) {
                if (!TextUtils.isEmpty(responseString)) {
                    parserBody = parserBody(responseString, jsonObject);
                }
            }

            // The log names the request from the Path annotation on the parameter entity's class,
            // using urlKey when url is empty. Any exception here or earlier is caught below and
            // logged under TAG, so parser never throws.
            if (!parserBody) {
                RequestDefinition.Path path = paramEntity
                        .getClass().getAnnotation(RequestDefinition.Path.class);
                Log.e("IKNetwork", "Gson parse error url or urlKey:" + (path
                        .url().isEmpty() ? path.urlKey() : path.url())
                        + "-- is request success?" + isSuccess());
            }

        } catch (Exception e) {
            Log.e(TAG, "parser:error: " + e.getMessage());
        }
    }
}
