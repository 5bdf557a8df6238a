/*
 * The callback for a history message sync request. It only logs the outcome: failures are logged
 * with their throwable, and the code argument is not used.
 */
package com.wellara.facade;

import app.connection2.Connection;

import com.wellara.conn.core.util.ConnLog;

class HistoryMsgCallback implements Connection.Callback {

    final InKeConnFacade facade;

    HistoryMsgCallback(InKeConnFacade facade) {
        this.facade = facade;
    }

    @Override
    public void onFail(int code, Throwable e) {
        ConnLog.error("InKeConnFacade", "syncHistoryMsg send failed", e);
    }

    @Override
    public void onSuccess() {
        ConnLog.info("InKeConnFacade", "syncHistoryMsg send success");
    }
}
