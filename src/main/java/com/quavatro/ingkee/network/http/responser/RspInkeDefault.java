/*
 * Default responser that deserializes the whole response text into an instance of the class given
 * to its constructor, exposed through getResultEntity.
 */
package com.quavatro.ingkee.network.http.responser;

import app.json.JsonUtils;

import org.json.JSONObject;

public class RspInkeDefault<E> extends BaseInkeResponser {
    private static final String TAG = "RspInkeDefault";
    protected E resultEntity;
    private Class<E> mEntityClass;

    public RspInkeDefault(Class<E> entityClass) {
        this.mEntityClass = entityClass;
    }

    public E getResultEntity() {
        return resultEntity;
    }

    /**
     * Ignores the parsed JSONObject; a null result from JsonUtils makes this return false, which
     * leads parser to log the failure.
     */
    @Override
    public boolean parserBody(String responseString, JSONObject jsonObject) {
        resultEntity = JsonUtils.fromJson(responseString, mEntityClass);
        return resultEntity != null;
    }
}
