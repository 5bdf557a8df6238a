/*
 * Maps a JSON object to the profile-save request by turning it into text and passing it to
 * LoginNetManager.postUserProfileJson, which strips age and uid first. A null json would throw on
 * toString.
 */
package com.obronix.common.user.manager;

import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.wellara.core.network.model.BaseModel;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

class PostJsonLoginFunc implements Func1<JSONObject, Observable<RspInkeDefault<BaseModel>>> {

    final UserManager owner;

    PostJsonLoginFunc(UserManager owner) {
        this.owner = owner;
    }

    @Override
    public Observable<RspInkeDefault<BaseModel>> call(JSONObject json) {
        return LoginNetManager.postUserProfileJson(json.toString());
    }
}
