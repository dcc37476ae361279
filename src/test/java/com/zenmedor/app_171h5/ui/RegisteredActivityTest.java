package com.zenmedor.app_171h5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmedor.app_171h5.AppTestBase;
import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.common.MarketAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisteredActivityTest extends AppTestBase {

    private static TextView askCode(RegisteredActivity reg, String phone) {
        ((EditText) reg.findViewById(R.id.et_user)).setText(phone);
        TextView button = (TextView) reg.findViewById(R.id.tv_get_code);
        button.performClick();
        return button;
    }

    private static void submit(RegisteredActivity reg, String code) {
        ((EditText) reg.findViewById(R.id.et_code)).setText(code);
        ((EditText) reg.findViewById(R.id.et_pwd)).setText("secret1");
        reg.findViewById(R.id.tv_reg).performClick();
    }

    @Test
    public void codeCountsDownAndRegisterCreatesTheUser() throws Exception {
        RegisteredActivity reg = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
        final TextView button = askCode(reg, "1391234");
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isClickable());

        final String phone = newPhone();
        askCode(reg, phone);
        waitFor(() -> server.lastCode(phone) != null && !button.isClickable());
        assertTrue(button.getText().toString().endsWith("秒后重发"));

        submit(reg, server.lastCode(phone) + "1");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        submit(reg, server.lastCode(phone));
        Intent home = nextStarted(reg);
        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(4, home.getIntExtra("tab", 0));
        assertFalse(MarketAPI.getUid().isEmpty());
    }

    @Test
    public void refusedCodeRequestPutsTheButtonBackAtOnce() throws Exception {
        String phone = register("secret1");
        RegisteredActivity reg = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
        final TextView button = askCode(reg, phone);
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(button.isClickable());
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void agreementUncheckedDisablesRegister() throws Exception {
        RegisteredActivity reg = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
        reg.findViewById(R.id.cb_checked).performClick();
        assertFalse(reg.findViewById(R.id.tv_reg).isEnabled());
        reg.findViewById(R.id.cb_checked).performClick();
        assertTrue(reg.findViewById(R.id.tv_reg).isEnabled());
    }
}
