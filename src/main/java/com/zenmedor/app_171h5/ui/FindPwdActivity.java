/*
 * Password-reset screen: the user enters an account, a verification code and a new password.
 * Asking for a code first checks the input with Login.getCode, starts a 60-second TimerCount on
 * the button and then requests the code. Submitting checks the input with Login.regSubmit and
 * calls find_pwd. Replies come back through onSuccess and onError, keyed by method constants. A
 * successful reset stores the uid and opens the home tabs on tab 4.
 */
package com.zenmedor.app_171h5.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmedor.app_171h5.Constants;
import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.check.Login;
import com.zenmedor.app_171h5.common.ApiRequestListener;
import com.zenmedor.app_171h5.common.MarketAPI;
import com.zenmedor.app_171h5.dialog.T;
import com.zenmedor.app_171h5.timer.TimerCount;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**** 
 * 找回密码界面
 */
public class FindPwdActivity extends Activity implements View.OnClickListener,ApiRequestListener {
	EditText et_user;
	EditText et_code;
	EditText et_pwd;
	TextView tv_get_code;
	/**
	 * Created only when a code is requested; the ACTION_CODE handlers cancel it, and they can only
	 * run after that request has created it.
	 */
	TimerCount timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		et_user = (EditText) findViewById(R.id.et_user);
		et_code = (EditText) findViewById(R.id.et_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		tv_get_code.setOnClickListener(this);
		TextView tv_reg =(TextView) findViewById(R.id.tv_reg);
		tv_reg.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		int tag = v.getId();
		Login login = new Login();
		switch (tag) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_reg:
			// On this screen the tv_reg view is the reset submit button.
			if (login.regSubmit(this, et_user.getText().toString(), et_code.getText().toString(), et_pwd.getText().toString())) {
				
				// Stores the account name in MarketAPI before the request, since find_pwd is
				// passed only the code and the password.
				MarketAPI.setUname(et_user.getText().toString());
				MarketAPI.find_pwd(this, this,et_code.getText().toString(), et_pwd.getText().toString());
			}
			
			break;
		case R.id.tv_get_code:
            if(login.getCode(this, et_user.getText().toString())){
		    	// The gray background lasts while counting; the timer puts btn_shape back when it
		    	// finishes.
		    	tv_get_code.setBackground(getResources().getDrawable(R.drawable.btn_gray));
	            // 60000 ms with a 1000 ms interval, so the button text counts down from about 59
	            // seconds.
	            timer= new TimerCount(60000, 1000,tv_get_code,getResources().getDrawable(R.drawable.btn_shape));
			    timer.start();
	            MarketAPI.setUname(et_user.getText().toString());
	            MarketAPI.getCode(this, this,1);
            }
			break;
		default:
			break;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindPwdActivity"); 
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FindPwdActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onError(int method, int statusCode) {
		T.showLong(FindPwdActivity.this, "请求失败请重试！");
		// A failed code request ends its countdown, so the button can be tapped again.
		if (method == Constants.ACTION_CODE) {
			timer.cancel();
			timer.onFinish();
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int method, Object object) {
		switch (method) {
		case Constants.ACTION_CODE:
			HashMap<String, String> hashCode =(HashMap<String, String>) object;
			// A code other than "0" shows the server message and ends the countdown, which
			// re-enables the button at once.
			if(!hashCode.get("code").equals("0")){
				T.showLong(FindPwdActivity.this, hashCode.get("msg"));
				timer.cancel();
				timer.onFinish();
			}
			break;
		case Constants.ACTION_FIND_PWD:
			HashMap<String, String> hashlogin =(HashMap<String, String>) object;
			if(hashlogin.get("code").equals("0")){
				// With code "0", the msg field is taken as the uid.
				MarketAPI.setUid(hashlogin.get("msg"));
				Intent intentHome = new Intent(this, HomeTabActivity.class);
				// Tab 4 is the personal-center tab built by HomeTabActivity.
				intentHome.putExtra("tab", 4);
				startActivity(intentHome);
			}else{
				T.showLong(FindPwdActivity.this, hashlogin.get("msg"));

			}
			break;
		default:
			break;
		}
	}
}
