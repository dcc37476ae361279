/*
 * Counts down on a TextView used as a resend button: each tick disables it and shows the whole
 * seconds left, and finishing restores its background, its text and its clickability.
 */
package com.zenmedor.app_171h5.timer;

import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.widget.TextView;

/****
 * 获取验证码定时器
 */
public class TimerCount extends CountDownTimer {
	private TextView bnt;
	private Drawable drawable;
	/**
	 * Set by onFinish; once it is true, later onTick calls leave the view alone, so a tick that
	 * arrives after a forced finish cannot overwrite the restored text.
	 */
	private boolean mCancelled = false;

    public TimerCount(long millisInFuture, long countDownInterval){  
    	super(millisInFuture, countDownInterval);
    }
	
    public TimerCount(long millisInFuture, long countDownInterval,TextView bnt,Drawable drawable){  
    	super(millisInFuture, countDownInterval);
        this.bnt = bnt;
        this.drawable = drawable;
    }

    @Override
    public void onFinish() {
    	bnt.setClickable(true);
    	bnt.setBackground(drawable);
        bnt.setText("获取验证码");
        mCancelled = true;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    	if(!mCancelled){
    		bnt.setClickable(false);
	        // Integer division drops the remainder, e.g. 59999 ms left gives "59秒后重发".
	        bnt.setText( millisUntilFinished / 1000 + "秒后重发"); 
    	}
    }
}
