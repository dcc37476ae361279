/*
 * Drives LoginActivity through the phone and password form checks, server errors, a saved login, a
 * login that opens the tapped game, QQ login through an activity result, and WeChat login through
 * WXEntryActivity. The server's login request count shows when a request really went out. The next
 * started intent shows where a successful login leads.
 */
package com.zenmedor.app_171h5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zenmedor.app_171h5.AppTestBase;
import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.cache.DataCache;
import com.zenmedor.app_171h5.common.MarketAPI;
import com.zenmedor.app_171h5.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    /**
     * Fills in phone and password, taps submit and returns the same activity so calls can be
     * chained.
     */
    private static LoginActivity submit(LoginActivity login, String phone, String pwd) {
        ((EditText) login.findViewById(R.id.et_user)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        login.findViewById(R.id.tv_submit).performClick();
        return login;
    }

    @Test
    public void formChecksComeBeforeAnyRequest() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int logins = server.requests("login");
        submit(login, "", "secret1");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // 12345678901 has eleven digits yet still fails the format check.
        submit(login, "12345678901", "secret1");
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        submit(login, "13912345678", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        // Only this valid form reaches the server: the count rises by exactly one, and the unknown
        // phone gets the server's toast.
        submit(login, "13912345678", "secret1");
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(logins + 1, server.requests("login"));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndTheRightOneLogsIn() throws Exception {
        // register leaves the new user's uid set; it is kept for the asserts and then cleared so
        // the screen starts logged out.
        String phone = register("secret1");
        String uid = MarketAPI.getUid();
        MarketAPI.setUid("");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, phone, "secret2");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", MarketAPI.getUid());

        ((CheckBox) login.findViewById(R.id.ck_save)).setChecked(true);
        // With the save box checked, the successful login caches the user in the
        // "uname:...,uid:..." form and prefills the phone in later login screens.
        submit(login, phone, "secret1");
        Intent home = nextStarted(login);
        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
        // A plain login goes to HomeTabActivity on tab 1.
        assertEquals(1, home.getIntExtra("tab", 0));
        assertEquals(uid, MarketAPI.getUid());
        assertEquals("uname:" + phone + ",uid:" + uid, new DataCache().get("user"));
        assertEquals(phone, ((EditText) Robolectric.buildActivity(LoginActivity.class).setup().get()
                .findViewById(R.id.et_user)).getText().toString());
    }

    @Test
    public void loginFromAGameTapOpensThatGame() throws Exception {
        String phone = register("secret1");
        String uid = MarketAPI.getUid();
        MarketAPI.setUid("");
        Intent intent = new Intent(app(), LoginActivity.class).putExtra("gid", "1010");
        LoginActivity login = submit(Robolectric.buildActivity(LoginActivity.class, intent).setup().get(), phone, "secret1");
        Intent play = nextStarted(login);
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // The gid extra switches the destination to PlayActivity, with the game URL built from the
        // id and followed by the uid as userId.
        assertTrue(play.getStringExtra("played").startsWith("http://127.0.0.1:8171/game/1010.html?userId=" + uid + "&"));
    }

    @Test
    public void qqResultReachesItsListenerAndLogsInWithTheOpenid() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ll_qq_login).performClick();
        String phone = newPhone();
        Intent result = new Intent().putExtra("response",
                "{\"ret\":0,\"openid\":\"OPENID-" + phone + "\",\"access_token\":\"T1\",\"expires_in\":\"7776000\"}");
        // The QQ answer carries ret 0, an openid made from a fresh phone, a token and an expiry,
        // and is delivered with request code 11101. The expected name uses phone.substring(5), so
        // a phone 13912345678 would give 345678.
        login.onActivityResult(11101, Activity.RESULT_OK, result);
        Intent home = nextStarted(login);
        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(MarketAPI.getUid().isEmpty());
        // The profile step ran: the nickname made from the openid is the user name.
        assertEquals("QQ用户" + phone.substring(5), MarketAPI.getUname());

        // The QQ session is valid now: a second tap logs in with it.
        MarketAPI.setUid("");
        int logins = server.requests("login");
        // This tap logs in at once with no activity result: one more login request and a non-empty
        // uid.
        login.findViewById(R.id.ll_qq_login).performClick();
        assertEquals(HomeTabActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(logins + 1, server.requests("login"));
        assertFalse(MarketAPI.getUid().isEmpty());
    }

    @Test
    public void weChatLoginSaysTheClientIsMissing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ll_wx_login).performClick();
        // No WeChat package is installed in this test, so the tap only shows the toast.
        assertEquals("未安装微信客户端，请先下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatAnswerIsExchangedForTheUserAndLogsIn() throws Exception {
        request(l -> MarketAPI.getData(app(), l)); // the channel's WeChat app id and secret
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // With a package named com.tencent.mm installed, the tap opens the waiting dialog instead
        // of the toast.
        shadowOf(app().getPackageManager()).installPackage(weChat);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controller.get().findViewById(R.id.ll_wx_login).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        int logins = server.requests("login");

        Intent answer = new Intent(app(), WXEntryActivity.class);
        answer.putExtra("errCode", BaseResp.ErrCode.ERR_USER_CANCEL);
        // A cancelled answer finishes WXEntryActivity at once and sends no login request.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        assertEquals(logins, server.requests("login"));

        // An ERR_OK answer with a fresh code leads to exactly one login request, a uid and a
        // generated user name.
        answer.putExtra("errCode", BaseResp.ErrCode.ERR_OK).putExtra("code", "CODE-" + newPhone());
        final WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        waitFor(entry::isFinishing);
        assertEquals(logins + 1, server.requests("login"));
        assertFalse(MarketAPI.getUid().isEmpty());
        assertTrue(MarketAPI.getUname().startsWith("微信用户"));
        // After the WeChat login, resuming the login screen starts HomeTabActivity on tab 1.
        controller.pause().stop().restart().resume();
        Intent home = nextStarted(controller.get());
        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("tab", 0));
    }
}
