/*
 * Stand-in for the QQ sign-in SDK's UserInfo (not served; no QQ service here): the profile
 * request cannot be made, so it ends in onError, and the caller goes on with what it has.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "no QQ service for openid " + token.getOpenId(), null));
    }
}
