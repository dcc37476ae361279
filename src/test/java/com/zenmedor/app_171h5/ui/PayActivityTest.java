/*
 * Tests the pay centre that a game's pay link opens: what it shows, switching between tv_pay and
 * tv_wxpay, the signature on the Alipay order string, and what a paid answer leads to. Without a
 * prepared answer, PayTask answers with failure and records the order string it was given. The
 * helpers come from PlayActivityTest.
 */
package com.zenmedor.app_171h5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zenmedor.app_171h5.AppTestBase;
import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.common.MarketAPI;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayActivityTest extends AppTestBase {

    /**
     * Hands the page's pay link to the web view client as a click would, then builds the
     * PayActivity from the intent that this started.
     */
    private static PayActivity openPayCentre() throws Exception {
        PlayActivity play = PlayActivityTest.playAsNewUser();
        WebView web = (WebView) play.findViewById(R.id.webView1);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PlayActivityTest.payLink(play));
        return Robolectric.buildActivity(PayActivity.class, shadowOf(play).getNextStartedActivity()).setup().get();
    }

    @Test
    public void payCentreShowsTheOrderAndSwitchesTheMethod() throws Exception {
        PayActivity pay = openPayCentre();
        assertEquals("60钻石", ((TextView) pay.findViewById(R.id.tv_goods_name)).getText().toString());
        assertEquals(MarketAPI.getUname(), ((TextView) pay.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("￥6", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
        TextView alipay = (TextView) pay.findViewById(R.id.tv_pay);
        TextView wxpay = (TextView) pay.findViewById(R.id.tv_wxpay);
        assertTrue(alipay.isSelected());
        // While only tv_pay is selected, the two buttons' backgrounds show different drawables.
        assertNotSame(alipay.getBackground().getCurrent(), wxpay.getBackground().getCurrent());

        wxpay.performClick();
        assertTrue(wxpay.isSelected());
        assertFalse(alipay.isSelected());
        assertEquals("5", pay.payInfo.pay_type);
        // Counted before both posts, so the assertion below shows that the two posts together make
        // exactly one sign request.
        int signs = server.requests("sign");
        pay.findViewById(R.id.tv_post).performClick();
        alipay.performClick();
        assertEquals("4", pay.payInfo.pay_type);
        pay.findViewById(R.id.tv_post).performClick();
        // The failure toast shows that the Alipay call ran and got no paid answer.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(signs + 1, server.requests("sign"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void ordersAreSignedWithTheServersKey() throws Exception {
        PayActivity pay = openPayCentre();
        pay.findViewById(R.id.tv_post).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // This is the string handed to PayTask: URL-encoded key=value pairs, with a sign pair
        // among them.
        String order = PayTask.lastOrderInfo();
        // The rsa2 field of the sign answer is the base64 PKCS#8 private key; the verification
        // below proves that the order was signed with it.
        String key = ((Map<String, String>) request(l -> MarketAPI.getSign(app(), l))).get("rsa2");

        // A TreeMap sorts the keys as join does before signing, so rebuilding from it gives the
        // exact text that was signed.
        TreeMap<String, String> params = new TreeMap<String, String>();
        String sign = null;
        for (String pair : order.split("&")) {
            // The limit of 2 keeps any '=' inside a value, such as base64 padding in the
            // signature.
            String[] kv = pair.split("=", 2);
            if (kv[0].equals("sign")) {
                sign = URLDecoder.decode(kv[1], "UTF-8");
            } else {
                params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        assertEquals("RSA2", params.get("sign_type"));
        assertTrue(params.get("biz_content").contains("\"total_amount\":\"6\""));
        // Rebuilt with raw values and without the sign pair, as getSign signs them.
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            content.append(content.length() > 0 ? "&" : "").append(e.getKey()).append("=").append(e.getValue());
        }
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) rsa.generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
        Signature verify = Signature.getInstance("SHA256withRSA");
        // An RSA CRT private key carries the modulus and the public exponent, so the matching
        // public key is derived from it.
        verify.initVerify(rsa.generatePublic(new RSAPublicKeySpec(privateKey.getModulus(), privateKey.getPublicExponent())));
        verify.update(content.toString().getBytes("UTF-8"));
        // This passes only if SHA256withRSA with this key covered exactly these sorted pairs.
        assertTrue(verify.verify(Base64.decode(sign, Base64.DEFAULT)));
    }

    @Test
    public void paidAnswerIsReportedRecordedAndReopensTheGame() throws Exception {
        final PayActivity pay = openPayCentre();
        Map<String, String> paid = new HashMap<String, String>();
        paid.put("resultStatus", "9000");
        // A resultStatus of "9000" is the paid answer; result carries the trade number and amount
        // that the server should store.
        paid.put("result", "{\"alipay_trade_app_pay_response\":{\"trade_no\":\"2026121722001\","
                + "\"total_amount\":\"6.00\",\"timestamp\":\"2026-12-17 14:00:00\"}}");
        PayTask.answerNextPay(paid);
        pay.findViewById(R.id.tv_post).performClick();
        // A paid answer starts PlayActivity again on the same game URL, which still carries the
        // user's query.
        Intent game = nextStarted(pay);
        assertEquals(PlayActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(pay.payInfo.gameUrl, game.getStringExtra("played"));
        assertEquals(MarketAPI.getUid(), Uri.parse(game.getStringExtra("played")).getQueryParameter("userId"));

        Map<String, String> order = null;
        // If several orders share the egretOrderId, the last one is kept; if none matches, order
        // stays null and the next line fails.
        for (Map<String, String> o : server.orders()) {
            if (o.get("egretOrderId").equals(pay.payInfo.egretOrderId)) {
                order = o;
            }
        }
        // The trade number and total come from the result JSON, stored as trade_no and total_fee,
        // and pay_status becomes "2".
        assertEquals("2026121722001", order.get("trade_no"));
        assertEquals("6.00", order.get("total_fee"));
        assertEquals("2", order.get("pay_status"));
    }
}
