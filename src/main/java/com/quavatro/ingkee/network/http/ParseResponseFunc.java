/*
 * Rx flatMap step from a built definition to parsed results. All the work, including the choice of
 * sources, is done by executor.selectSource, and the same responser template is passed for every
 * definition.
 */
package com.quavatro.ingkee.network.http;

import app.http.request.RequestDefinition;

import com.quavatro.ingkee.network.http.responser.AbstractResponser;

import rx.Observable;
import rx.functions.Func1;

/**
 * Sends the request from the sources that the send mode picks and parses each reply.
 */
final class ParseResponseFunc<T extends AbstractResponser> implements Func1<RequestDefinition, Observable<T>> {
    final RequestExecutor executor;
    final T responser;

    ParseResponseFunc(RequestExecutor executor, T responser) {
        this.executor = executor;
        this.responser = responser;
    }

    @Override
    public Observable<T> call(RequestDefinition definition) {
        return executor.selectSource(definition, responser);
    }
}
