package com.zenmedor.app_171h5.common.util.alipay;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds and signs the order string that the Alipay app-pay request takes: the order's parameters
 * as key=value pairs joined by "&", and "sign=" with their RSA signature.
 */
public class OrderInfoUtil2_0 {

	/**
	 * The order's parameters; rsa2 selects RSA2 (SHA256withRSA) over RSA (SHA1withRSA).
	 */
	public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2, String goodsName,
			String money, String time) {
		Map<String, String> params = new HashMap<String, String>();
		try {
			JSONObject biz = new JSONObject();
			biz.put("timeout_express", "30m");
			biz.put("product_code", "QUICK_MSECURITY_PAY");
			biz.put("total_amount", money);
			biz.put("subject", goodsName);
			biz.put("body", goodsName);
			biz.put("out_trade_no", "" + System.currentTimeMillis());
			params.put("biz_content", biz.toString());
		} catch (Exception e) {
		}
		params.put("app_id", appId);
		params.put("charset", "utf-8");
		params.put("method", "alipay.trade.app.pay");
		params.put("sign_type", rsa2 ? "RSA2" : "RSA");
		params.put("timestamp", time);
		params.put("version", "1.0");
		return params;
	}

	/**
	 * The order string: every pair with its value URL-encoded, e.g. "app_id=1&charset=utf-8".
	 */
	public static String buildOrderParam(Map<String, String> map) {
		return join(map, true);
	}

	/**
	 * "sign=" and the URL-encoded base64 signature of the pairs in key order, made with the base64
	 * PKCS#8 private key.
	 */
	public static String getSign(Map<String, String> map, String privateKey, boolean rsa2) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
			signature.initSign(key);
			signature.update(join(map, false).getBytes("UTF-8"));
			String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
			return "sign=" + URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			return "sign=";
		}
	}

	private static String join(Map<String, String> map, boolean encode) {
		List<String> keys = new ArrayList<String>(map.keySet());
		Collections.sort(keys);
		StringBuilder buf = new StringBuilder();
		try {
			for (String key : keys) {
				String value = map.get(key);
				if (buf.length() > 0) {
					buf.append("&");
				}
				buf.append(key).append("=").append(encode ? URLEncoder.encode(value, "UTF-8") : value);
			}
		} catch (Exception e) {
		}
		return buf.toString();
	}
}
