/*
 * Sends the portal's requests and keeps, in static fields, the session and config values that
 * requests and screens read. Each public request method hands post its action code, the endpoint
 * name and alternating name/value strings. post puts channel_id and uid first, encodes the body as
 * UTF-8 and starts an ApiAsyncTask for it. login, reg, getCode and find_pwd read Uname, and login
 * also reads Gid, at call time. So setUname and setGid must run before those calls, and a later
 * setUid changes the uid of every later request.
 */
package com.zenmedor.app_171h5.common;

import android.content.Context;

import com.zenmedor.app_171h5.Constants;
import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.common.util.Utils;
import com.zenmedor.app_171h5.common.vo.PayInfo;
import com.zenmedor.app_171h5.common.vo.User_QQ_WX_Info;
import com.zenmedor.app_171h5.common.vo.VersionInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client of the portal's API and holder of the login and config state. Every request is a POST to
 * the api_url setting plus the request's name; its answer reaches the listener under the action
 * code of Constants.
 */
public class MarketAPI implements Constants {

	/**
	 * Sent as channel_id in every body; it stays "" until setChannel_id is called.
	 */
	private static String Channel_id = "";
	/**
	 * Sent as uid in every body; "" means nobody is logged in.
	 */
	private static String Uid = "";
	/**
	 * The uname that login, reg, getCode and find_pwd send: the phone number, or the WeChat
	 * nickname WXEntryActivity sets.
	 */
	private static String Uname = "";
	/**
	 * Sent only by login, as gid.
	 */
	private static String Gid = "";
	private static boolean Mshow = false;
	private static String G_url = "";
	/**
	 * Starts as an empty VersionInfo, so getVersionInfo does not give null unless null is set;
	 * Update reads v_down_url from it.
	 */
	private static VersionInfo versionInfo = new VersionInfo();
	private static String AppWxId = "";
	private static String AppQqId = "";
	private static String AppSecret = "";
	private static String Private_key = "";
	private static String AppId = "";
	/**
	 * Utils.PlayUrl appends this to uid and time before hashing them into the game URL's sign.
	 */
	private static String PlayKey = "";

	/** 首页数据 */
	public static void getData(Context context, ApiRequestListener handler) {
		post(context, ACTION_GETDATA, handler, "getData");
	}

	/** 巅峰之作，从offset起的一页 */
	public static void getTopGame(Context context, ApiRequestListener handler, int offset) {
		// The offset goes as decimal text, e.g. 20 is sent as "20".
		post(context, ACTION_TOPGAMES, handler, "topGames", "offset", "" + offset);
	}

	/** 热门关键字和推荐游戏 */
	public static void getSearchWords(Context context, ApiRequestListener handler) {
		post(context, ACTION_SEARCHWORDS, handler, "searchWords");
	}

	public static void getNewGames(Context context, ApiRequestListener handler, int offset) {
		post(context, ACTION_NEWESTGAMES, handler, "newGames", "offset", "" + offset);
	}

	public static void getRankGames(Context context, ApiRequestListener handler, int offset) {
		post(context, ACTION_RANKINGGAMES, handler, "rankGames", "offset", "" + offset);
	}

	/** 登录：id "1" 手机号和密码，"2" QQ，"3" 微信；Gid让返回的g_url打开该游戏 */
	public static void login(Context context, ApiRequestListener handler, User_QQ_WX_Info info, String pwd) {
		// An empty pwd, as QQ and WeChat logins pass, is sent as "" rather than hashed. Any other
		// pwd goes as its MD5 hex. pwd must not be null, since length() is called on it.
		post(context, ACTION_LOGIN, handler, "login", "type", info.id, "uname", Uname,
				"pwd", pwd.length() > 0 ? Utils.getMD5(pwd) : "", "openid", info.openid,
				"unionid", info.unionid, "nickname", info.nickname, "image", info.image, "sex", info.sex, "gid", Gid);
	}

	/** 注册，手机号在Uname中 */
	public static void reg(Context context, ApiRequestListener handler, String code, String pwd) {
		post(context, ACTION_REG, handler, "reg", "uname", Uname, "code", code, "pwd", Utils.getMD5(pwd));
	}

	/** 发送验证码，type 0 注册，1 找回密码 */
	public static void getCode(Context context, ApiRequestListener handler, int type) {
		// type is sent as "0" or "1".
		post(context, ACTION_CODE, handler, "code", "uname", Uname, "type", "" + type);
	}

	public static void play(Context context, ApiRequestListener handler, String gameId) {
		post(context, ACTION_PLAY, handler, "play", "gameId", gameId);
	}

	public static void getSign(Context context, ApiRequestListener handler) {
		post(context, ACTION_SIGN, handler, "sign");
	}

	public static void alipayResult(Context context, ApiRequestListener handler, PayInfo info) {
		// Every PayInfo field goes to the server; post turns null fields into "".
		post(context, ACTION_ALIPAY_RESULT, handler, "alipayResult", "egretOrderId", info.egretOrderId,
				"pay_status", info.pay_status, "pay_type", info.pay_type, "userId", info.userId,
				"userName", info.userName, "goodsId", info.goodsId, "goodsName", info.goodsName,
				"gameId", info.gameId, "money", info.money, "time", info.time, "ext", info.ext,
				"channelExt", info.channelExt, "sign", info.sign, "gameUrl", info.gameUrl,
				"gmt_payment", info.gmt_payment, "total_fee", info.total_fee, "trade_no", info.trade_no);
	}

	public static void find_pwd(Context context, ApiRequestListener handler, String code, String pwd) {
		post(context, ACTION_FIND_PWD, handler, "findPwd", "uname", Uname, "code", code, "pwd", Utils.getMD5(pwd));
	}

	public static void search(Context context, ApiRequestListener handler, String keyword) {
		post(context, ACTION_SEARCH, handler, "search", "keyword", keyword);
	}

	/** 我玩过的游戏 */
	public static void getMyPlayedGames(Context context, ApiRequestListener handler) {
		post(context, ACTION_MYPLAYED, handler, "played");
	}

	/**
	 * Every body carries channel_id and uid, then the name/value pairs given; a null value is sent
	 * as "".
	 */
	private static void post(Context context, int action, ApiRequestListener handler, String name, String... pairs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("channel_id", Channel_id));
		params.add(new BasicNameValuePair("uid", Uid));
		// Reads pairs two at a time, so ("offset", "20") adds offset=20. A trailing name with no
		// value, as in a length of 3, is dropped.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]));
		}
		try {
			// Only an unsupported charset throws here; then no task starts and the listener gets
			// onError with 610.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			// The endpoint is the api_url resource followed by the request name, e.g. api_url +
			// "getData".
			String url = context.getString(R.string.api_url) + name;
			// The task gets the action code and listener, so the answer is delivered under this
			// action.
			new ApiAsyncTask(context, action, handler, entity, url).execute();
		} catch (UnsupportedEncodingException e) {
			handler.onError(action, 610);
		}
	}

	public static String getChannel_id() {
		return Channel_id;
	}

	public static void setChannel_id(String channel_id) {
		Channel_id = channel_id;
	}

	public static String getUid() {
		return Uid;
	}

	public static void setUid(String uid) {
		Uid = uid;
	}

	public static String getUname() {
		return Uname;
	}

	public static void setUname(String uname) {
		Uname = uname;
	}

	public static void setGid(String gid) {
		Gid = gid;
	}

	public static boolean getMshow() {
		return Mshow;
	}

	public static void setMshow(boolean mshow) {
		Mshow = mshow;
	}

	public static String getG_url() {
		return G_url;
	}

	public static void setG_url(String g_url) {
		G_url = g_url;
	}

	public static VersionInfo getVersionInfo() {
		return versionInfo;
	}

	public static void setVersionInfo(VersionInfo info) {
		versionInfo = info;
	}

	public static String getAppWxId() {
		return AppWxId;
	}

	public static void setAppWxId(String appWxId) {
		AppWxId = appWxId;
	}

	public static String getAppQqId() {
		return AppQqId;
	}

	public static void setAppQqId(String appQqId) {
		AppQqId = appQqId;
	}

	public static String getAppSecret() {
		return AppSecret;
	}

	public static void setAppSecret(String appSecret) {
		AppSecret = appSecret;
	}

	public static void setPrivate_key(String private_key) {
		Private_key = private_key;
	}

	public static void setAppId(String appId) {
		AppId = appId;
	}

	public static String getPlayKey() {
		return PlayKey;
	}

	public static void setPlayKey(String playKey) {
		PlayKey = playKey;
	}
}
