/*
 * Allows up to ten retries, with a delay of zero before every one.
 */
package com.quavatro.ingkee.network.http.retry;

public class DefaultRetryPolicy implements RetryPolicy {
    @Override
    public int getMaxRetries() {
        return 10;
    }

    @Override
    public long getRetryDelay(int currentRetry) {
        return 0;
    }
}
