package com.zenmedor.app_171h5.common.vo;

/**
 * Banner实体
 *
 */
public class BannerInfo {
	/**
	 * Value "1" makes a banner tap open b_wurl in a browser; any other value is handled as a game.
	 */
	public String b_type;//类型，1为推广链接，其他为游戏
	public String b_url;//图片地址
	public String b_gameId;//游戏ID
	public String b_wurl;//链接地址
}
