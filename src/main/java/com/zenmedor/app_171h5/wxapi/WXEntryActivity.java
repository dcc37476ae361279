/*
 * Handles WeChat's auth callback through the IWXAPI that LoginActivity holds and turns an approved
 * code into a User_QQ_WX_Info with id "3". Both WeChat calls run on a plain thread using the
 * shared pooled client. Their result returns to the UI thread before MarketAPI.login runs, and
 * that request's answer arrives in onSuccess or onError here. Each of these ends in finish().
 */
package com.zenmedor.app_171h5.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.common.ApiRequestListener;
import com.zenmedor.app_171h5.common.HttpClientFactory;
import com.zenmedor.app_171h5.common.MarketAPI;
import com.zenmedor.app_171h5.common.vo.User_QQ_WX_Info;
import com.zenmedor.app_171h5.dialog.T;
import com.zenmedor.app_171h5.ui.LoginActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * WeChat delivers the answer to LoginActivity's SendAuth.Req here. On OK the code is exchanged at
 * WeChat's OAuth service (the wx_url setting) with the channel's WeChat app id and secret for the
 * openid, unionid and profile, which log in through MarketAPI. The activity finishes when the
 * answer comes, and LoginActivity.onStart carries on. A cancelled or denied answer, or a failed
 * exchange, shows a notice and finishes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler, ApiRequestListener {
	User_QQ_WX_Info mUser_QQ_WX_Info = new User_QQ_WX_Info();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LoginActivity.mIwapi must already exist, so this screen works only after LoginActivity
		// has set up the WeChat API.
		LoginActivity.mIwapi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests coming from WeChat are not handled; the activity just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Covers non-OK codes and also OK answers that are not SendAuth responses.
		if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
			T.showLong(this, "微信登录已取消");
			finish();
			return;
		}
		final String code = ((SendAuth.Resp) resp).code;
		new Thread() {
			public void run() {
				try {
					String wx = getString(R.string.wx_url);
					// Swaps the code for a token. An error reply lacks access_token or openid, so
					// getString throws and control reaches the failure toast.
					JSONObject token = get(wx + "sns/oauth2/access_token?appid=" + enc(MarketAPI.getAppWxId())
							+ "&secret=" + enc(MarketAPI.getAppSecret()) + "&code=" + enc(code)
							+ "&grant_type=authorization_code");
					JSONObject user = get(wx + "sns/userinfo?access_token=" + enc(token.getString("access_token"))
							+ "&openid=" + enc(token.getString("openid")));
					mUser_QQ_WX_Info.id = "3";
					mUser_QQ_WX_Info.openid = token.getString("openid");
					// optString gives "" for missing keys, so unionid, image and sex may be empty;
					// openid and nickname are required.
					mUser_QQ_WX_Info.unionid = token.optString("unionid");
					mUser_QQ_WX_Info.nickname = user.getString("nickname");
					mUser_QQ_WX_Info.image = user.optString("headimgurl");
					mUser_QQ_WX_Info.sex = user.optString("sex");
					runOnUiThread(new Runnable() {
						public void run() {
							// Set first because login sends Uname as uname.
							MarketAPI.setUname(mUser_QQ_WX_Info.nickname);
							MarketAPI.login(WXEntryActivity.this, WXEntryActivity.this, mUser_QQ_WX_Info, "");
						}
					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							T.showLong(WXEntryActivity.this, "微信登录失败，请重试");
							finish();
						}
					});
				}
			}
		}.start();
	}

	private static JSONObject get(String url) throws Exception {
		HttpResponse response = HttpClientFactory.get().getHttpClient().execute(new HttpGet(url));
		// EntityUtils.toString reads the body to its end, which hands the pooled connection back.
		return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int method, Object obj) {
		HashMap<String, String> login = (HashMap<String, String>) obj;
		// "0" is the success code; any other answer shows the server's msg before closing.
		if (!"0".equals(login.get("code"))) {
			T.showLong(this, login.get("msg"));
		}
		finish();
	}

	@Override
	public void onError(int method, int statusCode) {
		T.showLong(this, "登录失败请重试！");
		finish();
	}
}
