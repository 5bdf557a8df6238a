package com.obronix.common.user.manager;

import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.obronix.common.user.entities.BaseModel;

import org.json.JSONObject;

import rx.f;
import rx.functions.Func1;

/**
 * Maps a profile JSON to the save request. json must be non-null, since toString() is called on it
 * directly.
 */
class PostJsonLoginFunc implements Func1<JSONObject, f<RspInkeDefault<BaseModel>>> {

    final UserManager owner;

    PostJsonLoginFunc(UserManager owner) {
        this.owner = owner;
    }

    @Override
    public f<RspInkeDefault<BaseModel>> call(JSONObject json) {
        return LoginNetManager.postUserProfileJson(json.toString());
    }
}
