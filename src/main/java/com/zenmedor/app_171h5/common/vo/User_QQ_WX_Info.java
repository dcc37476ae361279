/*
 * Plain holder of six public string fields, with no methods or logic.
 */
package com.zenmedor.app_171h5.common.vo;

public class User_QQ_WX_Info {
	public String id;
	public String nickname;
	public String sex;
	public String image;
	public String openid;
	public String unionid;
}
