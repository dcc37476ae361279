/*
 * Signs a user in by password or through QQ, and starts a WeChat authorization request, then opens
 * the home tab or a game page. onClick picks the path: the password path checks both fields with
 * Login.submit and calls MarketAPI.login directly. The QQ path goes through the Tencent SDK, where
 * LoginListener stores the token and openid and UserInfoListener fetches the profile before
 * calling MarketAPI.login. Both paths fill the shared mUser_QQ_WX_Info step by step and report to
 * onSuccess or onError here. onSuccess stores or clears the remembered user name for password
 * logins and chooses the next screen from the returned g_url.
 */
package com.zenmedor.app_171h5.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmedor.app_171h5.Constants;
import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.cache.DataCache;
import com.zenmedor.app_171h5.check.Login;
import com.zenmedor.app_171h5.common.ApiRequestListener;
import com.zenmedor.app_171h5.common.MarketAPI;
import com.zenmedor.app_171h5.common.vo.User_QQ_WX_Info;
import com.zenmedor.app_171h5.dialog.Show;
import com.zenmedor.app_171h5.dialog.T;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Login screen with password, QQ and WeChat sign-in. It is its own ApiRequestListener, so every
 * MarketAPI.login result from the password and QQ paths lands in onSuccess or onError; WeChat's
 * answer is taken by WXEntryActivity, and onStart carries on when it closes.
 */
public class LoginActivity extends Activity implements View.OnClickListener,
        ApiRequestListener {
    /**
     * Prefilled in onCreate with the user name part of the cached "uname" entry, or left empty
     * when the entry has no "uname:" prefix.
     */
    EditText et_user;
    /**
     * Read only in onCreate; onSuccess writes or deletes its "uname" entry.
     */
    DataCache cache = new DataCache();
    /**
     * Request payload shared by every MarketAPI.login call here. The password path sets id to "1".
     * The QQ path sets openid first, then id "2", image, nickname and sex once the profile
     * arrives.
     */
    User_QQ_WX_Info mUser_QQ_WX_Info = new User_QQ_WX_Info();
    public static String uuid = null;
    /**
     * Set to this in onCreate so the inner QQ listener classes, where this means the listener, can
     * pass the activity as the result listener.
     */
    ApiRequestListener mApiRequestListener = null;
    Tencent mTencent;
    /**
     * Static, so each onCreate replaces it; it is created and registered before any WeChat request
     * is sent from onClick.
     */
    public static IWXAPI mIwapi;
    CheckBox ck_save;
    /**
     * The password path sets this to true and the QQ path back to false. It gates the cache
     * writes in onSuccess, so a QQ login never stores or clears the remembered user name.
     */
    boolean tel_check = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mApiRequestListener = this;

        // A non-empty gid extra is handed to MarketAPI; otherwise the gid is reset to an empty
        // string so one set by an earlier launch does not carry over.
        String gid = getIntent().getStringExtra("gid");
        if (gid != null && !gid.equals("")){
            MarketAPI.setGid(gid);
        }else{
            MarketAPI.setGid("");
        }

        LinearLayout ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);

        TextView tv_reg = (TextView) this.findViewById(R.id.tv_reg);
        tv_reg.setOnClickListener(this);

        TextView tv_submit = (TextView) this.findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);

        ck_save = (CheckBox) this.findViewById(R.id.ck_save);

        LinearLayout ll_qq_login = (LinearLayout) this.findViewById(R.id.ll_qq_login);
        ll_qq_login.setOnClickListener(this);
        // Created once per activity and used both for the session check and for the QQ login
        // screen.
        mTencent = Tencent.createInstance(MarketAPI.getAppQqId(),
                this.getApplicationContext());


        mIwapi = WXAPIFactory.createWXAPI(this, MarketAPI.getAppWxId(), true);
        mIwapi.registerApp(MarketAPI.getAppWxId());

        LinearLayout ll_wx_login = (LinearLayout) this.findViewById(R.id.ll_wx_login);
        ll_wx_login.setOnClickListener(this);

        TextView tv_find_pwd = (TextView) this.findViewById(R.id.tv_find_pwd);
        tv_find_pwd.setOnClickListener(this);

        // 实例化输入框控件
        et_user = (EditText) this.findViewById(R.id.et_user);
        // 缓存格式为 "uname:<用户名>,uid:<uid>"，只取用户名部分
        et_user.setText(cache.get("uname").contains("uname:") ? cache
                .get("uname").split(":")[1].split(",")[0] : "");


    }

    /**
     * When MarketAPI.getMshow() is true, each start also opens HomeTabActivity on tab 1.
     * Show.multiDiaClose runs on every start, so the loading dialog opened by the QQ and WeChat
     * taps is closed when the user comes back from the SDK screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (MarketAPI.getMshow() ) {
            Intent intent_main = new Intent(LoginActivity.this,HomeTabActivity.class);
            intent_main.putExtra("tab", 1);
            startActivity(intent_main);
        }
        Show.multiDiaClose();
    }

    /**
     * @see Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * The page name matches the one ended in onPause so the analytics calls pair up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LoginActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View v) {
        // The loading view is inflated on every click, but only the QQ and WeChat cases show it.
        int tag = v.getId();
        LayoutInflater inflater = this.getLayoutInflater();
        final View versionView = inflater.inflate(R.layout.show_loading,
                (ViewGroup) findViewById(R.id.ll_loading));
        switch (tag) {
            case R.id.ll_back:
                this.finish();
                break;
            case R.id.tv_reg:
                // 跳转执行
                Intent intent = new Intent(LoginActivity.this,
                        RegisteredActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_find_pwd:
                // 跳转执行
                Intent intent_f = new Intent(LoginActivity.this,
                        FindPwdActivity.class);
                startActivity(intent_f);
                break;
            case R.id.tv_submit:

                // 实例化输入框控件
                EditText et_pwd = (EditText) this.findViewById(R.id.et_pwd);

                Login login = new Login();

                // Nothing is sent unless Login.submit accepts the typed user name and password.
                if(login.submit(this, et_user.getText().toString(), et_pwd.getText().toString())){
                    // 登录功能
                    MarketAPI.setUname(et_user.getText().toString());
                    mUser_QQ_WX_Info.id = "1";
                    tel_check = true;
                    MarketAPI.login(this, mApiRequestListener,
                            mUser_QQ_WX_Info, et_pwd.getText().toString());
                }
                break;
            case R.id.ll_qq_login:
                LoginListener myListener = new LoginListener();
                tel_check = false;
                // Without a valid session the Tencent login screen opens; its result comes back
                // through onActivityResult, which hands it to a new LoginListener.
                if (!mTencent.isSessionValid()) {
                    mTencent.login(this, "all", myListener);
                } else {
                    // A valid session skips QQ's sign-in and asks for the profile at once.
                    mUser_QQ_WX_Info.openid = mTencent.getQQToken().getOpenId();
                    userInfo = new UserInfo(this, mTencent.getQQToken());
                    userInfo.getUserInfo(new UserInfoListener());
                }
                // Shown for both QQ branches and closed again in onStart.
                Show.showMultiDia(this, "QQ登录", versionView, 140, 140, false);
                break;
            case R.id.ll_wx_login:
                if(!mIwapi.isWXAppInstalled()){
                    T.showLong(this, "未安装微信客户端，请先下载");
                    return;
                }

                // A new random value on every WeChat tap, replacing the previous one.
                uuid = UUID.randomUUID().toString();

                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The request state is the current time in milliseconds as a string, so requests
                // made at different moments carry different values.
                req.state = "" + System.currentTimeMillis();
                // The reply is not received by any listener in this class.
                mIwapi.sendReq(req);
                Show.showMultiDia(this, "微信登录", versionView, 140, 140, false);
                break;
        }
    }

    @Override
    public void onSuccess(int method, Object obj) {
        switch (method) {
            case Constants.ACTION_LOGIN:
                // The map is read for "code", then either "g_url" or "msg".
                HashMap<String, String> login = (HashMap<String, String>) obj;

                // Only the string "0" counts as success; any other code shows the server's "msg"
                // text.
                if (login.get("code").equals("0")) {
                    // For example, user name alice with uid 42 gives "uname:alice,uid:42", the
                    // form onCreate parses back to alice.
                    String str = "uname:" + MarketAPI.getUname() + ",uid:"
                            + MarketAPI.getUid();
                    // A checked box stores the entry and an unchecked one deletes it.
                    if (ck_save.isChecked()) {
                        if(tel_check){
                            cache.put("uname", str);
                        }
                    } else {
                        if(tel_check){
                            cache.delete("uname");
                        }
                    }

                    // 跳转执行
                    if (login.get("g_url").equals("")) {
                        // 跳转执行
                        Intent intent_main = new Intent(LoginActivity.this,
                                HomeTabActivity.class);
                        intent_main.putExtra("tab", 1);
                        startActivity(intent_main);
                    } else {
                        // 跳转执行
                        Intent intent_play = new Intent(LoginActivity.this,
                                PlayActivity.class);
                        intent_play.putExtra("played", login.get("g_url"));
                        startActivity(intent_play);
                    }
                } else {
                    T.showLong(LoginActivity.this, login.get("msg"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int method, int statusCode) {
        // Any failure, whatever the method or status code, shows the same retry message.
        T.showLong(LoginActivity.this, "登录失败请重试！");
    }

    /**
     * Assigned in both QQ branches of onClick and in LoginListener, each time for the current QQ
     * token.
     */
    private UserInfo userInfo;
    /**
     * Receives the QQ profile and turns it into the third-party login request.
     */
    private class UserInfoListener implements  IUiListener {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            if (response != null) {
                try {

                    // A missing key among the three read below throws, and the catch returns
                    // without sending a login, leaving only onStart to close the loading dialog.
                    JSONObject jo = (JSONObject) response;
                    mUser_QQ_WX_Info.id = "2";
                    mUser_QQ_WX_Info.image = jo.getString("figureurl_qq_1");
                    mUser_QQ_WX_Info.nickname = jo.getString("nickname");
                    mUser_QQ_WX_Info.sex = jo.getString("gender");
                    // The QQ nickname becomes the user name kept by MarketAPI.
                    MarketAPI.setUname(mUser_QQ_WX_Info.nickname);
                    MarketAPI.login(LoginActivity.this, mApiRequestListener,
                            mUser_QQ_WX_Info, "");
                } catch (Exception e) {
                    return;
                }
            }
        }

        @Override
        public void onError(UiError error) {
            // A failed profile request still logs in, with whatever mUser_QQ_WX_Info already
            // holds, such as the openid set before the profile request.
            MarketAPI.login(LoginActivity.this, mApiRequestListener,
                    mUser_QQ_WX_Info, "");
        }

    }

    /**
     * Handles the QQ sign-in result and chains the profile request.
     */
    private class LoginListener implements IUiListener {
        @Override
        public void onCancel() {
            T.showLong(LoginActivity.this, "登录取消");
        }

        @Override
        public void onComplete(Object value) {
            if (value != null) {
                try {
                    JSONObject jo = (JSONObject) value;
                    // A ret other than 0 is ignored without a message; a missing key or a value
                    // that is not a JSONObject is caught and also ends silently.
                    int ret = jo.getInt("ret");
                    if (ret == 0) {
                        String openID = jo.getString("openid");
                        String accessToken = jo.getString("access_token");
                        String expires = jo.getString("expires_in");
                        // 设置access_token，利用该值调用QQ登录的接口方法
                        mTencent.setOpenId(openID);
                        mTencent.setAccessToken(accessToken, expires);
                        // Copied so the later login request carries the QQ openid.
                        mUser_QQ_WX_Info.openid = openID;

                        // The profile request reuses the token just set on mTencent.
                        userInfo = new UserInfo(LoginActivity.this, mTencent.getQQToken());
                        UserInfoListener userInfoListener = new UserInfoListener();
                        userInfo.getUserInfo(userInfoListener);

                    }
                } catch (Exception e) {
                    return;
                }
            }
        }

        @Override
        public void onError(UiError error) {
            T.showLong(LoginActivity.this, "登录出错");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginListener myListener = new LoginListener();
        // Every activity result is handed to the Tencent SDK with a fresh LoginListener, which is
        // how the QQ login screen's answer reaches onComplete.
        Tencent.onActivityResultData(requestCode, resultCode, data, myListener);
    }
}
