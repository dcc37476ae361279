/*
 * Hosts an H5 game page in a WebView, loading the address in the "played" extra, with a progress
 * overlay and at most one automatic restart on a load error. Links stay inside the WebView, except
 * pay-center links. For those, subString pulls and decodes twelve query values into extras for
 * PayActivity. retryCount is read from the "num" extra and limits restarts: reStartActivity
 * relaunches the same intent with the count raised. onDestroy detaches the WebView and destroys
 * it.
 */
package com.zenmedor.app_171h5.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.common.util.Utils;
import com.zenmedor.app_171h5.dialog.T;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;

public class PlayActivity extends Activity {
	

	WebView wv;
	ProgressBar progressbar;
	LinearLayout ll_play_loading;
	/**
	 * The number of restarts so far for this page. At 0, the next load error triggers a restart.
	 */
	int retryCount= 0;
	/**
	 * Lets the loading toast show once per load. It is set again before a restart.
	 */
	boolean showLoadingToast = true;
	
	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		
		ll_play_loading = (LinearLayout) findViewById(R.id.ll_play_loading);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		
		String url = getIntent().getStringExtra("played");
		// A restarted page carries its retry count, so it restarts once only.
		retryCount = getIntent().getIntExtra("num", 0);
		
		wv = (WebView) findViewById(R.id.webView1);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setAppCacheEnabled(true);
		
		Utils mUtils = new Utils();
		// With no network the cache is used even when stale; with a network the default cache
		// policy applies.
		if(!mUtils.isNetworkAvailable(this)){
			wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}else{
			wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		WebSettings webSettings = wv.getSettings();//客户端处理页面的时候的一些操作设置
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
		wv.loadUrl(url);
		wv.setWebChromeClient(new WebChromeClient(){  
	        @Override  
	        public void onProgressChanged(WebView view, int newProgress) {  
	            // At 100 the overlay hides. Below 100 it stays visible with the bar set to the
	            // value, so 35 sets the progress to 35.
	            if(newProgress==100){  
	            	ll_play_loading.setVisibility(View.GONE);  
	            }else{  
		            if(showLoadingToast){
		            	T.showLoadingLong(PlayActivity.this, "页面加载中,请耐心等待...");
		            	showLoadingToast = false;
		            }
	            	ll_play_loading.setVisibility(View.VISIBLE);  
	            	progressbar.setProgress(newProgress);  
	            }  
	        }
		});
		
		wv.setWebViewClient(new WebViewClient(){//覆写shouldOverrideUrlLoading实现内部显示网页  
	        @Override  
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	        	// Pay-center links are never loaded in the page. Their query values go to
	        	// PayActivity as extras.
	        	if(url.contains("http://m.h5games.example/pay/center.html")){
	        		//跳转到充值页面
	        		Intent intent = new Intent(PlayActivity.this, PayActivity.class);
	        		String pay_url = url;
				    String userId 		= subString(pay_url, "userId");
				    String userName 	= subString(pay_url, "userName");
				    String gameId 		= subString(pay_url, "gameId");
				    String goodsId 		= subString(pay_url, "goodsId");
				    String goodsName 	= subString(pay_url, "goodsName");
				    String money 		= subString(pay_url, "money");
				    String egretOrderId = subString(pay_url, "egretOrderId");
				    String ext 			= subString(pay_url, "ext");
				    String channelExt 	= subString(pay_url, "channelExt");
				    String gameUrl 		= subString(pay_url, "gameUrl");
				    String time 		= subString(pay_url, "time");
				    String sign 		= subString(pay_url, "sign");
				    
				    intent.putExtra("userId", userId);
				    intent.putExtra("userName", userName);
				    intent.putExtra("gameId", gameId);
				    intent.putExtra("goodsId", goodsId);
				    intent.putExtra("goodsName", goodsName);
				    intent.putExtra("money", money);
				    intent.putExtra("egretOrderId", egretOrderId);
				    intent.putExtra("ext", ext);
				    intent.putExtra("channelExt", channelExt);
				    intent.putExtra("gameUrl", gameUrl);
				    intent.putExtra("time", time);
				    intent.putExtra("sign", sign);
				    startActivity(intent);
	        	}else{
	        		view.loadUrl(url);  
	        	}
	            // Returning true in both branches stops the WebView's own handling of the link.
	            // Other links are loaded by hand into the same view.
	            return true;  
	        }
	        
	        @Override
	        public void onReceivedError(WebView view,int errorCode , String description , String failingUrl){
	        	// Only the first error restarts. Trace: count 0, restart with num 1, and the new
	        	// instance reads 1 and ignores later errors.
	        	if(retryCount == 0){
	        		T.showLoadingLong(PlayActivity.this, "页面加载失败,重新加载中...");
	        		showLoadingToast = true;
		        	reStartActivity();
	        		// Raising the count here also stops this instance from restarting again if
	        		// more errors arrive before it closes.
	        		retryCount ++;
		        }
	        }
	        
	        @Override
	        public void onPageFinished(WebView view, String url) {
	        }
		});
	}
	
	private void reStartActivity() {
	    Intent intent = getIntent();
	    // Finishing and then starting the same intent gives a fresh activity. It keeps "played"
	    // and now carries the raised count.
	    intent.putExtra("num", retryCount + 1);
	    finish();
	    startActivity(intent);
	}
	
	/**
	 * 取出URL中指定参数的值并解码，没有该参数时返回空串
	 */
	private String subString(String url, String name){
		
		String value = "";
		try {
			// The '&' form is tried first and the '?' form only if that fails, so a name at the
			// start of the query is found too. Needing '=' right after the name keeps "sign" from
			// matching a longer name.
			int len = url.indexOf("&"+name+"=");
			if(len < 0 ){
				len = url.indexOf("?"+name+"=");
			}
			if(len < 0){
				return value;
			}
			// The 2 skips the leading '&' or '?' and the '='. For "money" in "?a=1&money=6&b=2",
			// len points at '&'; 7 characters on, the text is "6&b=2", cut to "6" below.
			value = url.substring(len+2+name.length());
			if(value.contains("&")){
				value = value.substring(0,value.indexOf("&"));
			}
			// Percent escapes and '+' are decoded as UTF-8. If decoding throws, the raw text cut
			// above is returned.
			value = URLDecoder.decode(value, "utf-8");
		} catch (Exception e) {
		}
		return value;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back closes the activity rather than stepping back through the WebView's history. Other
      // keys are reported as not handled.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         finish();
         return true;
       }
        return false;
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is removed from its parent before it is destroyed, so the layout no longer
		// holds it.
		ViewGroup parent = (ViewGroup)wv.getParent();
		if (parent != null) {
		   parent.removeView(wv);
		   wv.removeAllViews();
		}
		if (wv != null) {
			wv.removeAllViews();
			wv.clearCache(true);
			wv.clearHistory();//清除浏览记录
			wv.clearView();
			wv.destroy();
			wv = null;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PlayActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PlayActivity");
		MobclickAgent.onResume(this);
	}
}
