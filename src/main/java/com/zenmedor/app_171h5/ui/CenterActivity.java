/*
 * Personal-center screen: it shows either the logged-in or the logged-out controls, depending on
 * whether a uid is found in MarketAPI or in the cached "user" entry. It also shows the installed
 * version and whether the server reports a different one. onClick serves both the screen's own
 * views and the buttons inside dialogs opened through Show.showMultiDia, because those buttons are
 * given this activity as their listener. Logout clears the uid and the cache entry, then switches
 * the views back. onCreate and onStart both re-apply the login state, so a login finished in
 * another activity shows up on return.
 */
package com.zenmedor.app_171h5.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.Session;
import com.zenmedor.app_171h5.cache.DataCache;
import com.zenmedor.app_171h5.common.MarketAPI;
import com.zenmedor.app_171h5.common.Update;
import com.zenmedor.app_171h5.dialog.Show;
import com.umeng.analytics.MobclickAgent;

/****
 * 个人中心界面
 * 
 */
@SuppressWarnings("deprecation")
public class CenterActivity extends Activity implements View.OnClickListener {
	TextView tv_reg;
	TextView tv_login;
	LinearLayout ll_exit;
	LinearLayout ll_new_check;
	ImageView iv_newv;
	ImageView iv_head;
	LinearLayout ll_exit_line;
	ProgressBar progressbar;
	Context mContext;
	/**
	 * Holds the "user" entry that getUid parses and that logout deletes.
	 */
	DataCache cache = new DataCache();
	/**
	 * Cleared in onCreate when the server version differs; it decides which dialog ll_new_check
	 * opens.
	 */
	boolean isLatestVersion = true;// 判断是否最新

	/**
	 * Kept as fields because they are bound when the exit dialog is inflated, and their taps come
	 * back to onClick by id.
	 */
	TextView tv_ok;
	TextView tv_cancel;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_center);
		// The application context, later handed to Update.
		mContext = getApplication();
		tv_reg = (TextView) findViewById(R.id.tv_reg);
		tv_reg.setOnClickListener(this);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_login.setOnClickListener(this);
		ll_exit = (LinearLayout) findViewById(R.id.ll_exit);
		ll_exit.setOnClickListener(this);
		ll_new_check = (LinearLayout) findViewById(R.id.ll_new_check);
		ll_new_check.setOnClickListener(this);
		iv_newv = (ImageView) findViewById(R.id.iv_newv);
		LinearLayout ll_about =(LinearLayout) findViewById(R.id.ll_about);
		ll_about.setOnClickListener(this);
		LinearLayout ll_help =(LinearLayout) findViewById(R.id.ll_help);
		ll_help.setOnClickListener(this);
		ll_exit_line = (LinearLayout) findViewById(R.id.ll_exit_line);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_head.setOnClickListener(this);
		// getUid may fill MarketAPI's uname and uid from the cache as a side effect before it is
		// tested.
		if (!getUid().equals("")) {
			setLogin();
		} else {
			ll_exit.setVisibility(View.GONE);
			ll_exit_line.setVisibility(View.GONE);

		}
		// 版本
		TextView tv_version_name = (TextView) findViewById(R.id.tv_version_name);
		Session mSession = Session.get(getApplication());
		tv_version_name.setText(mSession.getPackInfo().versionName);
		// A v_num of 0 skips the comparison, so isLatestVersion stays true and the check shows the
		// up-to-date dialog.
		if (MarketAPI.getVersionInfo().v_num != 0) {
			// Any difference counts as an update, e.g. installed versionCode 5 and server v_num 6,
			// or the server number being lower.
			if (mSession.getPackInfo().versionCode != MarketAPI.getVersionInfo().v_num) {
				iv_newv.setVisibility(View.VISIBLE);
				isLatestVersion = false;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CenterActivity"); 
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CenterActivity");
		MobclickAgent.onResume(this);
	}

	protected void onStart() {
		super.onStart();
		if (!getUid().equals("")) {
			setLogin();
			// While logged in, the head image is disabled so tapping it does not open login;
			// setUnLogin enables it again.
			iv_head.setEnabled(false);

		} else {
			ll_exit.setVisibility(View.GONE);
			ll_exit_line.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills MarketAPI from the cached "user" entry, which has the form "uname:<name>,uid:<id>".
	 * Each comma piece must contain a colon, or ar[1] is out of range. An empty value is kept, so
	 * "uname:" yields "". Only the text up to a second colon is kept. For example, "uid:12:3" yields "12".
	 */
	private String getUid() {
		if (MarketAPI.getUid() == null || MarketAPI.getUid().equals("")) {
			String str = cache.get("user");
			if (!str.equals("")) {
				String[] arr = str.split(",");
				for (int i = 0; i < arr.length; i++) {
					String[] ar = arr[i].split(":", -1);
					String u = ar[1];
					if (arr[i].contains("uname:")) {
						MarketAPI.setUname(u);
					} else if (arr[i].contains("uid:")) {
						MarketAPI.setUid(u);
					}
				}
			}
		}
		return MarketAPI.getUid();
	}

	// 显示已登录状态
	private void setLogin() {
		// The shown name comes from MarketAPI, which getUid may have filled from the cache.
		TextView tv_login_name = (TextView) findViewById(R.id.tv_login_name);
		tv_login.setVisibility(View.GONE);
		tv_login_name.setVisibility(View.VISIBLE);
		tv_login_name.setText(MarketAPI.getUname());
		tv_reg.setVisibility(View.GONE);
		ll_exit.setVisibility(View.VISIBLE);
		ll_exit_line.setVisibility(View.VISIBLE);

	}

	/**
	 * Used after logout to restore the logged-out controls.
	 */
	private void setUnLogin() {
		TextView tv_login_name = (TextView) findViewById(R.id.tv_login_name);
		tv_login.setVisibility(View.VISIBLE);
		tv_login_name.setVisibility(View.GONE);
		tv_reg.setVisibility(View.VISIBLE);

		ll_exit.setVisibility(View.GONE);
		ll_exit_line.setVisibility(View.GONE);
		iv_head.setEnabled(true);
	}

	@Override
	public void onClick(final View v) {
		final LayoutInflater inflater = getLayoutInflater();
		int tag = v.getId();
		final View showView ;
		switch (tag) {
		// A tap on the head image falls through to the same login screen as the login text.
		case R.id.iv_head:
		case R.id.tv_login:
			Intent intent_login = new Intent(this, LoginActivity.class);
			startActivity(intent_login);
			break;
		case R.id.tv_reg:
			Intent intent_reg = new Intent(this, RegisteredActivity.class);
			startActivity(intent_reg);
			break;
		case R.id.ll_exit:
			showView = inflater.inflate(
					R.layout.show_exit,
					(ViewGroup) findViewById(R.id.ll_show_exit));
			
			tv_ok = (TextView) showView.findViewById(R.id.tv_ok);
			tv_cancel = (TextView) showView.findViewById(R.id.tv_cancel);

			Show.showMultiDia(CenterActivity.this, "退出",showView, 340, 200,false);

			// Listeners are attached after the dialog is shown; taps arrive in onClick under the
			// ids tv_ok and tv_cancel.
			tv_ok.setOnClickListener(this);
			tv_cancel.setOnClickListener(this);

			break;
		case R.id.ll_new_check:
			if (isLatestVersion == true) {
				final View show_isnew_app = inflater.inflate(
						R.layout.show_isnew_app,
						(ViewGroup) findViewById(R.id.show_isnew_app));
				// Every dialog layout names its cancel button tv_cancel, so one case closes any of
				// them.
				TextView tv_isnew_cancel = (TextView) show_isnew_app.findViewById(R.id.tv_cancel);
				tv_isnew_cancel.setOnClickListener(this);
				Show.showMultiDia(CenterActivity.this, "最新版本",show_isnew_app, 340, 250,false);

			} else {
				final View show_update_app = inflater.inflate(
						R.layout.show_update_app,
						(ViewGroup) findViewById(R.id.show_update_app));
				TextView tv_title = (TextView) show_update_app
						.findViewById(R.id.tv_title);
				tv_title.setText(MarketAPI.getVersionInfo().v_title);

				TextView tv_content = (TextView) show_update_app
						.findViewById(R.id.tv_content);
				tv_content.setMovementMethod(ScrollingMovementMethod
						.getInstance());
				tv_content.setText(MarketAPI.getVersionInfo().v_msg);
				TextView tv_update_cancel = (TextView) show_update_app
						.findViewById(R.id.tv_cancel);
				tv_update_cancel.setOnClickListener(this);

				TextView tv_update = (TextView) show_update_app.findViewById(R.id.tv_update);

				tv_update.setOnClickListener(this);

				Show.showMultiDia(CenterActivity.this, "更新版本",show_update_app, 340, 330,false);

			}
			break;
		// Logout clears the in-memory uid and deletes the cached entry, so getUid cannot restore
		// the session on the next start; the uname is left as it is, and only the uid is checked.
		case R.id.tv_ok:
			MarketAPI.setUid("");
			cache.delete("user");
			setUnLogin();
			Show.multiDiaClose();
			break;
		case R.id.tv_cancel:
			Show.multiDiaClose();

			break;
		case R.id.tv_update:// 更新版本
			// Replaces the update prompt with a progress dialog whose bar is given to Update.
			Show.multiDiaClose();
			final View show_update_version = inflater.inflate(
					R.layout.show_update_version,
					(ViewGroup) findViewById(R.id.update_version_push));
			progressbar = (ProgressBar) show_update_version	.findViewById(R.id.progressbar);
			Show.showMultiDia(CenterActivity.this, "更新中",show_update_version, 340, 200,false);
			new Update(mContext, progressbar);
			break;
		case R.id.ll_about:
			Intent intentA = new Intent(this, AboutActivity.class);
			startActivity(intentA);
			break;
			
		case R.id.ll_help:
			Intent intentH = new Intent(this, HelpActivity.class);
			startActivity(intentH);
			
			break;
		default:
			break;
		}
	}

}
