/*
 * Holds one game's fields as public Strings, also reachable through getters and setters. As a
 * Serializable it can be put in an Intent extra and read back on another screen. Every field is a
 * plain String, so the whole object serializes with no custom code.
 */
package com.zenmedor.app_171h5.common.vo;

import java.io.Serializable;

/**
 * 游戏实体, the form of GameInfo that can travel in an Intent between screens.
 */
public class GameInfoSerializable implements Serializable {
	/**
	 * Kept fixed, so serialized forms written and read by this class match as long as its fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String gameId;//ID
	public String g_name;//名称
	public String g_type;//类型
	public String g_logo;//图标
	public String g_active;//活动大图
	public String g_url;//游戏地址
	public String g_score;//游戏评分

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getG_name() {
		return g_name;
	}

	public void setG_name(String g_name) {
		this.g_name = g_name;
	}

	public String getG_type() {
		return g_type;
	}

	public void setG_type(String g_type) {
		this.g_type = g_type;
	}

	public String getG_logo() {
		return g_logo;
	}

	public void setG_logo(String g_logo) {
		this.g_logo = g_logo;
	}

	public String getG_active() {
		return g_active;
	}

	public void setG_active(String g_active) {
		this.g_active = g_active;
	}

	public String getG_url() {
		return g_url;
	}

	public void setG_url(String g_url) {
		this.g_url = g_url;
	}

	public String getG_score() {
		return g_score;
	}

	public void setG_score(String g_score) {
		this.g_score = g_score;
	}
}
