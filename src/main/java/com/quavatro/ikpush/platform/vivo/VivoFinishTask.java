/*
 * Finishes the held dispatcher activity when run, so finishing can be posted to a Handler.
 */
package com.quavatro.ikpush.platform.vivo;

class VivoFinishTask implements Runnable {

    final VivoPushDispatcher activity;

    VivoFinishTask(VivoPushDispatcher activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }

}
