/*
 * Shows the error layout with a single click target, ll_back. A click sends the user back into
 * HomeTabActivity to retry the start.
 */
package com.zenmedor.app_171h5.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenmedor.app_171h5.R;

/****
 * 启动失败时显示：网络连接失败。重试 hands HomeTabActivity "tab" -1, which restarts it and loads again.
 */
public class ErrorActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);
		findViewById(R.id.ll_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, HomeTabActivity.class);
		intent.putExtra("tab", -1);
		startActivity(intent);
		// Finishing keeps this screen off the back stack, so back from the restarted home does not
		// return here.
		finish();
	}
}
