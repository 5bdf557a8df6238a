/*
 * Set on NvwaNetworkService. excute receives each reply's code and message; excuteGlobalDialog
 * receives the reply's jump.
 */
package com.obronix.common.network.api;

/**
 * Hears the code and message of every API reply, and the jump (a page to open) that a reply
 * may carry.
 */
public interface HttpInterceptor {
    void excute(int errorCode, String errorMessage);

    void excuteGlobalDialog(JumpEntity jumpEntity);
}
