/*
 * Runnable that finishes the given HuaWeiPushDispatcher activity, which posts it to run after its
 * onCreate returns.
 */
package com.quavatro.ikpush.platform.huawei;

class HuaWeiFinishTask implements Runnable {

    final HuaWeiPushDispatcher dispatcher;

    HuaWeiFinishTask(HuaWeiPushDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.finish();
    }
}
