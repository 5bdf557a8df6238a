/*
 * Keeps the entity parsed from a response string into the class given at construction. parserBody
 * stores the result and reports whether it is non-null. The deprecated two-argument form ignores
 * its JSONObject.
 */
package com.wellara.core.network.model;

import app.json.JsonUtils;

import org.json.JSONObject;

public class BaseResponse<E> {

    private Class<E> mEntityClass;
    protected E resultEntity;

    //传入需要解析的结果对象的Class类型
    public BaseResponse(Class<E> eClass) {
        this.mEntityClass = eClass;
    }

    public E getResultEntity() {
        return resultEntity;
    }

    @Deprecated
    public boolean parserBody(String resultStr, JSONObject resultJson) {
        return parserBody(resultStr);
    }

    public boolean parserBody(String resultStr) {
        resultEntity = JsonUtils.fromJson(resultStr, mEntityClass);
        return resultEntity != null;
    }

}
