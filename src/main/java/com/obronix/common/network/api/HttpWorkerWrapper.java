/*
 * Static entry points that turn a parameter entity, a response parser and a callback into an rx
 * Observable through RequestExecutor, plus one helper that runs such an Observable off the main
 * thread. Every request method gets the executor with the Context from AppContextHolder, so that
 * Context must be set before the first call. The post variants typed to RspInkeDefault first
 * create an NvwaURLBuilder, stamp it with a request-type code and hand it to the entity, then
 * post; the only difference between them is that code. Plain post, get and put forward straight to
 * the executor without building anything.
 */
package com.obronix.common.network.api;

import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.ingkee.network.http.RequestCallback;
import com.quavatro.ingkee.network.http.RequestExecutor;
import com.quavatro.ingkee.network.http.TransferListener;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.responser.AbstractResponser;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.obronix.common.network.AppContextHolder;

import okhttp3.Call;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Http相关的包装类,对http的get/put/post请求提供支持<br>
 * 使用方法:
 * <pre>
 * {@code
 * HttpWorkerWrapper.asynchronousDoObservable(get(entity, obj, callback, transferType), defaultSubscriber);
 * }
 * </pre>
 */
public class HttpWorkerWrapper {
    /**
     * Subscribes on the io scheduler so the request runs on a background thread, and observes on
     * the Android main thread so the subscriber's callbacks may update views. The returned
     * Subscription is the handle for unsubscribing.
     */
    public static <T> Subscription asynchronousDoObservable(Observable<T> observable, DefaultSubscriber<T> defaultSubscrober) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(defaultSubscrober);
    }

    public static <T extends AbstractResponser> Observable<T> post(final IParamEntity entity,
                                                          final T responser, final RequestCallback<T>
                                                                  downResponse, final TransferListener transferListener) {
       // This overload takes a TransferListener instead of a transfer-type byte and calls the
       // executor's listener form of post.
       return RequestExecutor.getInstance(AppContextHolder.getContext()).post(entity, responser, downResponse, transferListener);
    }

    public static <T extends AbstractResponser> Observable<T> post(final IParamEntity entity,
                                                          final T responser, final RequestCallback<T> downResponse) {
       // This is the shortest form: it behaves exactly like the byte overload below called with
       // transferType 0.
       return RequestExecutor.getInstance(AppContextHolder.getContext()).post(entity, responser, downResponse, (byte) 0);
    }

    public static <T extends AbstractResponser> Observable<T> post(final IParamEntity entity,
                                                          final T responser, final RequestCallback<T>
                                                                  downResponse, byte transferType) {
       return RequestExecutor.getInstance(AppContextHolder.getContext()).post(entity, responser, downResponse, transferType);
    }

    public static <T extends AbstractResponser> Observable<T> get(final IParamEntity entity,
                                                         final T responser, final RequestCallback<T>
                                                                 downResponse, byte transferType) {
       // This get is for any AbstractResponser subclass; it passes the entity through unchanged,
       // with no NvwaURLBuilder.
       return RequestExecutor.getInstance(AppContextHolder.getContext()).get(entity, responser, downResponse, transferType);
    }

    public static <E> Observable<RspInkeDefault<E>> postJson(IParamEntity entity, final RspInkeDefault<E> respInkeDefault, RequestCallback<RspInkeDefault<E>> downResponse,
                                                    byte transferType) {
        NvwaURLBuilder urlBuilder = new NvwaURLBuilder();
        // The type is set before entity.builder so the builder already carries this code when the
        // entity receives it; otherwise the constructor's default of 0 would stay.
        urlBuilder.setRequestType((byte) 1);
        entity.builder(urlBuilder);
        // The post itself is the same executor call as the byte overload of post; only the builder
        // prepared above differs.
        return RequestExecutor.getInstance(AppContextHolder.getContext()).post(entity, respInkeDefault, downResponse, transferType);
    }

    public static <E> Observable<RspInkeDefault<E>> postFormData(IParamEntity entity, final RspInkeDefault<E> respInkeDefault, RequestCallback<RspInkeDefault<E>> downResponse,
                                                        byte transferType) {
        NvwaURLBuilder urlBuilder = new NvwaURLBuilder();
        // Same steps as postJson, with request-type code 2.
        urlBuilder.setRequestType((byte) 2);
        entity.builder(urlBuilder);
        return RequestExecutor.getInstance(AppContextHolder.getContext()).post(entity, respInkeDefault, downResponse, transferType);
    }

    public static <E> Observable<RspInkeDefault<E>> postStream(IParamEntity entity, final RspInkeDefault<E> respInkeDefault, RequestCallback<RspInkeDefault<E>> downResponse,
                                                      byte transferType) {
        NvwaURLBuilder urlBuilder = new NvwaURLBuilder();
        // Same steps as postJson, with request-type code 3.
        urlBuilder.setRequestType((byte) 3);
        entity.builder(urlBuilder);
        return RequestExecutor.getInstance(AppContextHolder.getContext()).post(entity, respInkeDefault, downResponse, transferType);
    }

    public static <E> Observable<RspInkeDefault<E>> postByte(IParamEntity entity, final RspInkeDefault<E> respInkeDefault, RequestCallback<RspInkeDefault<E>> downResponse,
                                                    byte transferType) {
        NvwaURLBuilder urlBuilder = new NvwaURLBuilder();
        // Same steps as postJson, with request-type code 4.
        urlBuilder.setRequestType((byte) 4);
        entity.builder(urlBuilder);
        return RequestExecutor.getInstance(AppContextHolder.getContext()).post(entity, respInkeDefault, downResponse, transferType);
    }

    public static <E> Observable<RspInkeDefault<E>> postArray(IParamEntity entity, final RspInkeDefault<E> respInkeDefault, RequestCallback<RspInkeDefault<E>> downResponse,
                                                     byte transferType) {
        NvwaURLBuilder urlBuilder = new NvwaURLBuilder();
        // Same steps as postJson, with request-type code 5.
        urlBuilder.setRequestType((byte) 5);
        entity.builder(urlBuilder);
        return RequestExecutor.getInstance(AppContextHolder.getContext()).post(entity, respInkeDefault, downResponse, transferType);
    }

    public static <E> Observable<RspInkeDefault<E>> postEmptyBody(IParamEntity entity, final RspInkeDefault<E> respInkeDefault, RequestCallback<RspInkeDefault<E>> downResponse,
                                                         byte transferType) {
        NvwaURLBuilder urlBuilder = new NvwaURLBuilder();
        // The codes do not follow method order: this method sets 7, while postJsonString below
        // sets 6.
        urlBuilder.setRequestType((byte) 7);
        entity.builder(urlBuilder);
        return RequestExecutor.getInstance(AppContextHolder.getContext()).post(entity, respInkeDefault, downResponse, transferType);
    }

    public static <E> Observable<RspInkeDefault<E>> postJsonString(IParamEntity entity, final RspInkeDefault<E> respInkeDefault, RequestCallback<RspInkeDefault<E>> downResponse,
                                                          byte transferType) {
        NvwaURLBuilder urlBuilder = new NvwaURLBuilder();
        // Same steps as postJson, with request-type code 6.
        urlBuilder.setRequestType((byte) 6);
        entity.builder(urlBuilder);
        return RequestExecutor.getInstance(AppContextHolder.getContext()).post(entity, respInkeDefault, downResponse, transferType);
    }

    public static <T extends AbstractResponser> Observable<T> put(final IParamEntity entity,
                                                         final T responser, final RequestCallback<T>
                                                                 downResponse, final TransferListener transferListener) {
        // Put has only a TransferListener form; there is no transfer-type byte overload for it
        // here.
        return RequestExecutor.getInstance(AppContextHolder.getContext()).put(entity, responser, downResponse, transferListener);
    }


    /**
     * Unlike every other member, this is an instance method, so it needs a HttpWorkerWrapper
     * object. It returns the executor's okhttp Call for the url, target file name and listener
     * directly, not an Observable.
     */
    public Call downLoad(String url, String fileName, TransferListener transferListener) {
        return RequestExecutor.getInstance(AppContextHolder.getContext()).createCall(url, fileName, transferListener);
    }

    public static <E> Observable<RspInkeDefault<E>> get(IParamEntity entity, final RspInkeDefault<E> respInkeDefault, RequestCallback<RspInkeDefault<E>> downResponse,
                                               byte transferType) {
       // This second get serves RspInkeDefault responses. Unlike the post helpers above, it builds
       // no NvwaURLBuilder and forwards to the same executor get.
       return RequestExecutor.getInstance(AppContextHolder.getContext()).get(entity,respInkeDefault,downResponse,transferType);
    }
}
