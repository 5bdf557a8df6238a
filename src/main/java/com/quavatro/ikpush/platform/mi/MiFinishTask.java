/*
 * Runnable that finishes the given MiPushDispatcher activity, which posts it so it runs after
 * onCreate.
 */
package com.quavatro.ikpush.platform.mi;

class MiFinishTask implements Runnable {

    final MiPushDispatcher dispatcher;

    MiFinishTask(MiPushDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.finish();
    }
}
