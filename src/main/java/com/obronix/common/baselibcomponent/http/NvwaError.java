/*
 * Mutable code-and-message pair; PhoneLoginCodeCallback copies both fields into a FlutterResponse
 * error reply.
 */
package com.obronix.common.baselibcomponent.http;

/**
 * An error code and message handed to listeners.
 */
public class NvwaError {
    public int errorCode;
    public String errorMessage;

    public NvwaError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
