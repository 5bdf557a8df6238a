/*
 * Global list of interceptors that every HttpResponse passes through in list order, with each
 * one's output feeding the next.
 */
package com.quavatro.ingkee.network.http;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InterceptorChain {

    public interface Interceptor {
        HttpResponse intercept(HttpResponse response);
    }

    private static final Object LOCK = new Object();
    private static final List<Interceptor> interceptors = new ArrayList<>();

    public static HttpResponse applyInterceptors(HttpResponse result) {
        Interceptor[] iArray = null;
        // The list is copied under the lock and the interceptors run outside it, so a slow
        // interceptor does not hold the lock. With no interceptors, the input is returned
        // unchanged.
        synchronized (LOCK) {
            if (interceptors.isEmpty()) return result;
            iArray = new Interceptor[interceptors.size()];
            iArray = interceptors.toArray(iArray);
        }

        for (Interceptor i : Arrays.asList(iArray)) {
            result = i.intercept(result);
        }

        return result;
    }
}
