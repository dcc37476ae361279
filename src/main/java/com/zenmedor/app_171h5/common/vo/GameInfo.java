package com.zenmedor.app_171h5.common.vo;

/**
 * 游戏实体
 *
 */

public class GameInfo {
	/**
	 * Every field is a String, g_score included, so parse it before comparing numerically.
	 */
	public String gameId;//ID
	public String g_name;//名称
	public String g_type;//类型
	public String g_logo;//图标
	public String g_active;//活动大图
	public String g_url;//游戏地址
	public String g_score;//游戏评分
}
