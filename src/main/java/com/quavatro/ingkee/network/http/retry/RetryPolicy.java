/*
 * Supplies a maximum retry count and the delay before a given retry attempt.
 */
package com.quavatro.ingkee.network.http.retry;

public interface RetryPolicy {
    int getMaxRetries();
    long getRetryDelay(int currentRetry);
}
