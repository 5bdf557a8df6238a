/*
 * Finishes the held dispatcher activity when run, so finishing can be posted to a Handler.
 */
package com.quavatro.ikpush.platform.oppo;

class OppoFinishTask implements Runnable {

    final OppoPushDispatcher0 activity;

    OppoFinishTask(OppoPushDispatcher0 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }

}
