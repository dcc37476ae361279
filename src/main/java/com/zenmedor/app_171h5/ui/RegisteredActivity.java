/*
 * Registers a user from a name, verification code and password, with Login checking the input and
 * MarketAPI sending the requests. Get-code starts a 60-second TimerCount on its button and
 * requests a code. An error reply or a failed request cancels that timer and runs its end step.
 * The checkbox turns the register button on or grays it out. A successful registration stores the
 * returned uid and opens HomeTabActivity on tab 4.
 */
package com.zenmedor.app_171h5.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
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

public class RegisteredActivity extends Activity implements
	View.OnClickListener, ApiRequestListener {
	
		EditText et_user, et_code, et_pwd;
		TextView tv_get_code, tv_reg;
		CheckBox cb_checked;
		/**
		 * Created only when a code request starts. Both ACTION_CODE paths use it to end the
		 * countdown.
		 */
		TimerCount timer;
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_registered);
			et_user = (EditText) findViewById(R.id.et_user);
			et_code = (EditText) findViewById(R.id.et_code);
			et_pwd = (EditText) findViewById(R.id.et_pwd);
			LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
			ll_back.setOnClickListener(this);
			tv_get_code = (TextView) findViewById(R.id.tv_get_code);
			tv_get_code.setOnClickListener(this);
			tv_reg = (TextView) findViewById(R.id.tv_reg);
			tv_reg.setOnClickListener(this);
			cb_checked = (CheckBox) findViewById(R.id.cb_checked);
			cb_checked.setOnClickListener(this);
		}

		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("RegisteredActivity");
			MobclickAgent.onPause(this);
		}

		@Override
		protected void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("RegisteredActivity");
			MobclickAgent.onResume(this);
		}
		
		@Override
		public void onClick(View v) {
			
			int tag = v.getId();
			// A new Login is made on each click to run the input checks.
			Login login = new Login();
			switch (tag) {
			case R.id.ll_back:
				finish();
				break;
			case R.id.tv_reg:
		
				if(login.regSubmit(this, et_user.getText().toString(), et_code.getText().toString(), et_pwd.getText().toString())){
					// The user name is stored in MarketAPI before the call, and the reg request
					// itself is passed only the code and password.
					MarketAPI.setUname(et_user.getText().toString());
					MarketAPI.reg(this, this, et_code.getText().toString(), et_pwd.getText().toString());
				}
				
			case R.id.cb_checked:
				// A checked box enables register with the btn_shape background; unchecked disables
				// it with btn_gray.
				if(cb_checked.isChecked()){
					tv_reg.setBackground(getResources().getDrawable(R.drawable.btn_shape));
					tv_reg.setEnabled(true);
				}else{
					tv_reg.setBackground(getResources().getDrawable(R.drawable.btn_gray));
					tv_reg.setEnabled(false);
				}
				break;
			case R.id.tv_get_code:
				
				if(login.getCode(this, et_user.getText().toString())){
					tv_get_code.setBackground(getResources().getDrawable(R.drawable.btn_gray));
					// 60000 ms in 1000 ms ticks gives a 60-second countdown on tv_get_code.
					// btn_shape is passed in for the timer to use.
					timer = new TimerCount(60000, 1000, tv_get_code, getResources().getDrawable(R.drawable.btn_shape));
					timer.start();
					MarketAPI.setUname(et_user.getText().toString());
					MarketAPI.getCode(this, this, 0);
				}
				break;
			default:
				break;
		}
			
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int method, Object obj) {
		switch (method) {
		case Constants.ACTION_REG:
			
			HashMap<String, String> login = (HashMap<String, String>)obj;
			// On code "0", the msg field carries the uid that gets stored. Any other code shows
			// msg as the error.
			if(login.get("code").equals("0")){
				MarketAPI.setUid(login.get("msg"));
				Intent intent=new Intent(this, HomeTabActivity.class);
				intent.putExtra("tab", 4);
				startActivity(intent);
			}else{
				T.showLong(this, login.get("msg"));
			}
			
			break;
		case Constants.ACTION_CODE:
			
			HashMap<String, String> code = (HashMap<String, String>)obj;
			if(!code.get("code").equals("0")){
				T.showLong(this, code.get("msg"));
				// onFinish is called directly after cancel so the timer's end step runs at once.
				timer.cancel();
				timer.onFinish();
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int method, int statusCode) {
		T.showLong(this, "请求失败请重试！");
		// A failed code request ends its countdown, so the button can be tapped again.
		if (method == Constants.ACTION_CODE) {
			timer.cancel();
			timer.onFinish();
		}
	}

}
