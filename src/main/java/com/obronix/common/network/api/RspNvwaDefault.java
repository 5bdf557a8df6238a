/*
 * Response parser for the service's JSON envelope. isSuccess(JSONObject) reads an optional jump
 * object and the error fields, and parserBody turns either the data object or the whole body into
 * an instance of the class given to the constructor. Both steps report to the HttpInterceptor of
 * the registered NvwaNetworkService when one exists: jumps that carry a URL go to
 * excuteGlobalDialog, and every error code and message go to excute.
 */
package com.obronix.common.network.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wellara.core.framework.ComponentFramework;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.network.http.responser.BaseInkeResponser;
import com.obronix.common.network.json.BooleanDeserializer;

import org.json.JSONObject;

public class RspNvwaDefault<E> extends BaseInkeResponser {

    protected JumpEntity jumpEntity;
    protected E resultEntity;
    protected Gson gson;
    private static final String TAG = "RspNvwaDefault";
    private Class<E> mEntityClass;
    protected final int JUMP_CODE = 302;
    protected final String KEY_DATA = "data";
    protected final String KEY_JUMP = "jump";

    public RspNvwaDefault(Class<E> entityClass) {
        this.mEntityClass = entityClass;
        BooleanDeserializer booleanDeserializer = new BooleanDeserializer();
        // BooleanDeserializer is registered for both the boxed and the primitive boolean so that
        // flags sent as numbers or strings parse in the entity. The jump object is parsed with a
        // plain Gson that lacks it.
        gson = new GsonBuilder().registerTypeAdapter(Boolean.class, booleanDeserializer)
                                .registerTypeAdapter(boolean.class, booleanDeserializer).create();
    }

    @Override
    public boolean isSuccess() {
        return isSuccess;
    }

    @Override
    public String getErrorMessage() {
        IKLog.i(TAG, "errorCode:" + errorCode + "---errorMessage:" + super.getErrorMessage());
        // A code of -1 with a non-empty message is replaced by a fixed "check the network" text;
        // any other case returns the base message unchanged.
        if (errorCode == -1 && !TextUtils.isEmpty(super.getErrorMessage())) {
            return "请检查网络后重试";
        }
        return super.getErrorMessage();
    }

    /**
     * 获取返回数据的{@link E}实体类</P> 配合该类获取请求结果数据的写法如下:
     *
     * <blockquote><pre>
     * A a = respInkeDefault.getResultEntity();
     * </pre></blockquote>
     */
    public E getResultEntity() {
        return resultEntity;
    }

    @Override
    public boolean isSuccess(JSONObject json) {

        if (json != null) {
            // jumpEntity is only assigned, never cleared here, so a response without a jump keeps
            // any entity parsed earlier on this instance.
            if (json.has(KEY_JUMP)) {
                JSONObject jumpObject = json.optJSONObject(KEY_JUMP);
                if (jumpObject != null) {
                    jumpEntity = new Gson().fromJson(jumpObject.toString(), JumpEntity.class);
                }
            }

            if (jumpEntity != null && !TextUtils.isEmpty(jumpEntity.url)) {
                HttpInterceptor httpInterceptor = ComponentFramework.getInstance().getService(NvwaNetworkService.class).getHttpInterceptor();
                if (httpInterceptor != null) {
                    httpInterceptor.excuteGlobalDialog(jumpEntity);
                }

            }
        }

        // A null json is no success and changes neither field, as in BaseInkeResponser.
        if (json == null) {
            return false;
        }
        // A missing dm_error counts as success. For example, {"error_msg":"x"} yields SUCCESS_CODE
        // and returns true, while still passing the message to the interceptor.
        errorCode = json.optInt("dm_error", SUCCESS_CODE);
        errorMessage = json.optString("error_msg", "网络不稳定，请重试");
        HttpInterceptor httpInterceptor = ComponentFramework.getInstance().getService(NvwaNetworkService.class).getHttpInterceptor();
        if (httpInterceptor != null) {
            httpInterceptor.excute(errorCode, errorMessage);
        }
        return errorCode == SUCCESS_CODE;
    }

    @Override
    public boolean parserBody(String body, JSONObject jsonObject) {
        // With a "data" key, only that object becomes the entity (none when data is not an object).
        // Otherwise the whole body is parsed as the entity.
        if (jsonObject.has(KEY_DATA)) {
            // For example, {"data":[1,2]} has the key but no object, so resultEntity becomes null
            // and the method returns false.
            JSONObject dataObject = jsonObject.optJSONObject(KEY_DATA);
            resultEntity = dataObject == null ? null : gson.fromJson(dataObject.toString(), mEntityClass);
        } else {
            resultEntity = gson.fromJson(body, mEntityClass);
        }
        // The result counts as parsed only when Gson produced a non-null entity.
        return resultEntity != null;
    }

    public void setResultEntity(E resultEntity) {
        this.resultEntity = resultEntity;
    }

}
