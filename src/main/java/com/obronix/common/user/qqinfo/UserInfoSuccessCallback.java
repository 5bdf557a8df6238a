package com.obronix.common.user.qqinfo;

class UserInfoSuccessCallback implements rx.b.b_2<Void> {
    final UserInfoLoader owner;

    UserInfoSuccessCallback(UserInfoLoader owner) {
        this.owner = owner;
    }

    @Override
    public void call(Void aVoid) {
        owner.onLoadFinished();
    }
}
