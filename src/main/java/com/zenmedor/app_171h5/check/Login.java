/*
 * Validates login, verification-code and registration input before submission, showing a long
 * toast through T for the first problem found. Each public entry point chains the private checks
 * with &&, so once one check fails the later ones are skipped and only one message appears.
 */
package com.zenmedor.app_171h5.check;

import android.content.Context;

import com.zenmedor.app_171h5.dialog.T;

public class Login {

	//登陆提交
	public boolean submit(Context activity, String p,String pwd){
		boolean isFinish = false;
		if(check_phone(activity,p)&&
				check_pwd(activity,pwd)){
			isFinish=true;
		}
		return isFinish;
	}

	//获取验证码提交
	public boolean getCode(Context activity, String p){
		boolean isFinish = false;
		if(check_phone(activity,p)){
			isFinish=true;
		}
		return isFinish;
	}

	//注册提交 p code pwd
	public boolean regSubmit(Context activity, String p,String code,String pwd){
		boolean isFinish = false;
		if(check_phone(activity,p)&&check_code(activity,code)&&
				check_pwd(activity,pwd)){
			isFinish=true;
		}
		return isFinish;
	}

	/**
	 * Empty text fails first, otherwise the text must pass isMobileNO; p must be non-null because
	 * length() is called on it directly.
	 */
	private boolean check_phone(Context activity, String p) {
		boolean isFinish = true;
		if (p.length() <= 0) {
			T.showLong(activity, "手机号不能为空");
			isFinish = false;
		} else if(!isMobileNO(p)){
			T.showLong(activity, "手机号格式不正确");
			isFinish = false;
		}
		return isFinish;
	}

	private boolean check_code(Context activity, String code) {
		boolean isFinish = true;
		if (code.length() <= 0) {
			T.showLong(activity, "验证码不能为空");
			isFinish = false;
		}
		return isFinish;
	}
	
	/**
	 * Only an empty password makes this return false.
	 */
	private boolean check_pwd(Context activity, String pwd) {
		boolean isFinish = true;
		if (pwd.length() <= 0) {
			T.showLong(activity, "密码不能为空");
			isFinish = false;
		} else if(pwd.length()<6){
			// 只提示，不阻止提交
			T.showLong(activity, "密码不能少于6位数");
		}
		return isFinish;
	}

	/**
	 * 功能：判断字符串是否为手机号格式
	 *
	 * @param mobiles
	 * @return 是手机号格式返回true，否则返回false
	 */
	private boolean isMobileNO(String mobiles) {
		// matches() tests the whole string, so exactly 11 digits are needed: an 11-digit string
		// starting 13 passes, while one starting 12 or one of 10 digits fails.
		String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		return mobiles.matches(telRegex);
	}
}
