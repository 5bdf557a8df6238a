/*
 * Rx transformer that maps each raw reply to its own parsed copy of the responser, stamped with
 * the reply's headers and cache flag.
 */
package com.quavatro.ingkee.network.http;

import app.http.request.RequestDefinition;

import com.quavatro.ingkee.network.http.responser.AbstractResponser;

import rx.Observable;
import rx.functions.Func1;

/**
 * Parses each reply into its own copy of the responser; a successful network reply is cached.
 * A transport failure keeps code -1 and carries its message.
 */
final class ResponseTransformer<T extends AbstractResponser> implements Observable.Transformer<HttpResponse, T> {
    final RequestExecutor executor;
    final T responser;
    final RequestDefinition definition;

    ResponseTransformer(RequestExecutor executor, T responser, RequestDefinition definition) {
        this.executor = executor;
        this.responser = responser;
        this.definition = definition;
    }

    @Override
    public Observable<T> call(Observable<HttpResponse> responses) {
        return responses.map(new Func1<HttpResponse, T>() {
            @Override
            @SuppressWarnings("unchecked")
            public T call(HttpResponse response) {
                T result;
                try {
                    // Cloning the template gives every reply its own result, so a cached and a
                    // network reply in one chain never share state; a responser that cannot clone
                    // fails the chain.
                    result = (T) responser.clone();
                } catch (CloneNotSupportedException e) {
                    throw new IllegalStateException(e);
                }
                result.setHeaders(response.headers);
                result.setCache(response.fromCache);
                // parser runs even for a failed reply, with whatever resultJson it carries; the
                // transport message then overwrites the error message.
                result.parser(response.resultJson);
                if (!response.success) {
                    result.setErrorMessage(response.message);
                } else if (!response.fromCache) {
                    executor.saveCache(result, definition, response.resultJson);
                }
                return result;
            }
        });
    }
}
