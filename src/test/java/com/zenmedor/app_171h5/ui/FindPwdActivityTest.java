/*
 * Registers a user and resets the password through FindPwdActivity with a freshly sent code. It
 * then logs in through MarketAPI to confirm the new password works and the old one fails.
 */
package com.zenmedor.app_171h5.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.zenmedor.app_171h5.AppTestBase;
import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.common.MarketAPI;
import com.zenmedor.app_171h5.common.vo.User_QQ_WX_Info;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FindPwdActivityTest extends AppTestBase {

    @SuppressWarnings("unchecked")
    private static String loginCode(String phone, String pwd) throws Exception {
        MarketAPI.setUname(phone);
        User_QQ_WX_Info info = new User_QQ_WX_Info();
        info.id = "1";
        return ((Map<String, String>) request(l -> MarketAPI.login(app(), l, info, pwd))).get("code");
    }

    @Test
    public void resetWithTheCodeChangesThePassword() throws Exception {
        final String phone = register("oldpass1");
        MarketAPI.setUid("");
        // This is the code stored at registration; waiting until the last code differs proves the
        // get-code tap sent a new one.
        final String registerCode = server.lastCode(phone);
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.et_user)).setText(phone);
        find.findViewById(R.id.tv_get_code).performClick();
        waitFor(() -> !registerCode.equals(server.lastCode(phone)));
        ((EditText) find.findViewById(R.id.et_code)).setText(server.lastCode(phone));
        ((EditText) find.findViewById(R.id.et_pwd)).setText("newpass1");
        find.findViewById(R.id.tv_reg).performClick();
        Intent home = nextStarted(find);
        assertEquals(4, home.getIntExtra("tab", 0));

        assertEquals("0", loginCode(phone, "newpass1"));
        assertEquals("1", loginCode(phone, "oldpass1"));
    }
}
