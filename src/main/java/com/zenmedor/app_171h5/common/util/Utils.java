package com.zenmedor.app_171h5.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenmedor.app_171h5.common.MarketAPI;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class Utils {

	/**
	 * True while the device has a connected network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes, e.g. "abc" gives "900150983cd24fb0d6963f7d28e17f72".
	 */
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder buf = new StringBuilder();
			for (byte b : digest) {
				buf.append(String.format("%02x", b & 0xff));
			}
			return buf.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The body of the response, unzipped when it comes gzip-encoded; null when there is none.
	 */
	public static InputStream getInputStreamResponse(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return null;
		}
		InputStream is = entity.getContent();
		Header encoding = entity.getContentEncoding();
		if (is != null && encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
			is = new GZIPInputStream(is);
		}
		return is;
	}

	/**
	 * 游戏地址后面追加的登录用户参数：userId, userName, channelId, time and sign, the MD5 of
	 * uid + time + playKey.
	 */
	public static String PlayUrl() {
		String time = "" + System.currentTimeMillis() / 1000;
		String uid = MarketAPI.getUid();
		try {
			return "?userId=" + uid + "&userName=" + URLEncoder.encode(MarketAPI.getUname(), "UTF-8")
					+ "&channelId=" + MarketAPI.getChannel_id() + "&time=" + time
					+ "&sign=" + getMD5(uid + time + MarketAPI.getPlayKey());
		} catch (Exception e) {
			return "";
		}
	}
}
