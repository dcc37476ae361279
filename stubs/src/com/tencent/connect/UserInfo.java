/*
 * Stand-in for the QQ sign-in SDK's UserInfo (not served; no QQ service here): a plain profile
 * service that answers onComplete with a profile made from the token's openid (nickname, gender,
 * figureurl_qq_1, ret 0), so each openid is its own person. The avatar address is never fetched.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        String openid = token.getOpenId();
        try {
            String tail = openid.substring(Math.max(0, openid.length() - 6));
            listener.onComplete(new JSONObject().put("ret", 0).put("nickname", "QQ用户" + tail)
                    .put("gender", (openid.hashCode() & 1) == 0 ? "男" : "女")
                    .put("figureurl_qq_1", "http://qq.example/avatar/" + openid + "/40"));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad profile", e.getMessage()));
        }
    }
}
