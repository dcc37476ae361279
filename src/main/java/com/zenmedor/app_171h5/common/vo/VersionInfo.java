/*
 * Plain holder of four string and two int public fields, no logic.
 */
package com.zenmedor.app_171h5.common.vo;

/**
 * 版本更新实体
 *
 */
public class VersionInfo {
	public String v_no;
	public String v_title;
	public String v_msg;
	public String v_down_url;
	public int v_num;
	public int v_puss;
}
