/*
 * Holds an API key and the numeric codes that name each kind of server request. Interface fields
 * are implicitly public, static and final, so each code is a compile-time constant usable in a
 * switch.
 */
package com.zenmedor.app_171h5;

public interface Constants {
	
	public static final String key = "YOUR_API_KEY";

	public final int ACTION_GETDATA = 1;
	
	public final int ACTION_TOPGAMES = 2;
	
	public final int ACTION_SEARCHWORDS = 3;//获取热门关键字
	
	public final int ACTION_NEWESTGAMES = 4;//获取最新上线游戏
	
	public final int ACTION_RANKINGGAMES = 5;//获取排行榜
	
	public final int ACTION_LOGIN = 6;//登陆
	
	public final int ACTION_REG = 7;//注册
	
	public final int ACTION_CODE = 8;//发送验证码
	
	public final int ACTION_PLAY = 9;//play
	
	public final int ACTION_SIGN = 10;//sign
	
	public final int ACTION_ALIPAY_RESULT = 11;//alipay检查返回值
	
	public final int ACTION_FIND_PWD = 12;
	
	public final int ACTION_SEARCH= 13;
	
	public final int ACTION_MYPLAYED= 14;
}
