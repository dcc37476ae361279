/*
 * Launch and tab host. onCreate shows a full-screen splash dialog and requests the home data.
 * onSuccess stores the six lists from the reply, builds four tabs once enough replies have come,
 * and dismisses the splash after three seconds from a background thread. onResume takes the tab
 * from the latest intent, which onNewIntent keeps current, and restarts the activity on -1. When
 * MarketAPI's show flag is set, onResume also caches the login and then either opens the pending
 * game or greets the user. getUid restores the session from the cache in the same way as
 * CenterActivity.
 */
package com.zenmedor.app_171h5.ui;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenmedor.app_171h5.Constants;
import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.cache.DataCache;
import com.zenmedor.app_171h5.cache.GetFile;
import com.zenmedor.app_171h5.common.ApiRequestListener;
import com.zenmedor.app_171h5.common.MarketAPI;
import com.zenmedor.app_171h5.common.vo.BannerInfo;
import com.zenmedor.app_171h5.common.vo.GameInfo;
import com.zenmedor.app_171h5.dialog.T;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**** 
 * 首页切换界面
 */
@SuppressWarnings("deprecation")
public class HomeTabActivity extends TabActivity implements ApiRequestListener {
	// 声明一个Intent
	Intent intent1 = null;
	/**
	 * Tab content intents; they are built in createView once the data has arrived.
	 */
	Intent intent2 = null;
	Intent intent3 = null;
	Intent intent4 = null;
	
	// 声明一个标签页容器
	private TabHost mTabHost;
	// 当前的Intent
	private Intent mIntent;
	/**
	 * The splash dialog; onSuccess builds the tabs only while it is showing.
	 */
	private Dialog dialog;
	/**
	 * The tabs are built once num, counted per ACTION_GETDATA response, reaches count. With one
	 * request, a single response is enough.
	 */
	private int count = 1;
	private int num = 0;
	
	DataCache cache = new DataCache();
	/**
	 * Reply order: played, chosen, top, new, ranking, banners at indices 0 to 5.
	 */
	ArrayList<Object> dataList = null;// 缓存数据列表中
	ArrayList<GameInfo> playedGames = null;// 已玩游戏列表数据
	ArrayList<GameInfo> chosenGames = null;// 为你甄选游戏列表数据
	ArrayList<GameInfo> topGames = null;// 巅峰之作游戏列表数据
	ArrayList<GameInfo> newGames = null;// 最新游戏列表数据
	ArrayList<GameInfo> rankGames = null;// 排行游戏列表数据
	ArrayList<BannerInfo> bannerList = null;// 顶部广告banner列表数据

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int method, Object object) {
		switch (method) {
		case Constants.ACTION_GETDATA:
			num++;
			dataList = (ArrayList<Object>) object;
			playedGames = (ArrayList<GameInfo>) dataList.get(0);
			chosenGames = (ArrayList<GameInfo>) dataList.get(1);
			topGames = (ArrayList<GameInfo>) dataList.get(2);
			newGames = (ArrayList<GameInfo>) dataList.get(3);
			rankGames = (ArrayList<GameInfo>) dataList.get(4);
			bannerList = (ArrayList<BannerInfo>) dataList.get(5);
			break;
		default:
			break;
		}
		// Replies for other methods also reach this check, but they leave num unchanged.
		if (num == count && dialog != null && dialog.isShowing()) {
			createView();
			// The splash stays up three seconds after the tabs are built; sleeping on a separate
			// thread keeps the UI thread free.
			new Thread() {
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			}.start();
		}
	}

	@Override
	public void onError(int method, int statusCode) {
		// Any failed request ends the splash and opens the error screen.
		dialog.dismiss();
		Intent intentError=new Intent(this,ErrorActivity.class);
		startActivity(intentError);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fresco.initialize(this);
		MobclickAgent.setDebugMode( true );
		AnalyticsConfig.enableEncrypt(true);//设置友盟加密
		setContentView(R.layout.activity_home_tab_main);
		// The channel id is set before getData is called.
		String chanId = GetFile.getChanId(getApplication());
		MarketAPI.setChannel_id(chanId);
		// Called only for its side effect of filling MarketAPI from the cache.
		getUid();
		mIntent = this.getIntent();
		// dataList is null on every new instance, so each onCreate shows the splash and requests
		// the data.
		if (dataList == null) {
			dialog = new Dialog(this, R.style.Dialog_Fullscreen);
			dialog.setContentView(R.layout.dialog_splash);
			dialog.show();
			MarketAPI.getData(this, this);
		}
	}
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	mIntent=intent;
    }
    private String getUid(){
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
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HomeTabActivity"); 
		MobclickAgent.onPause(this);
	}
    @Override
	protected void onDestroy() {
    	super.onDestroy();
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HomeTabActivity");
		MobclickAgent.onResume(this);
		// A value of -1 restarts the activity. A missing extra gives 0, which setTab ignores,
		// leaving the current tab; so does setTab before the tabs are built.
		int tab = mIntent.getIntExtra("tab", 0);
		
		if( tab ==-1){
			reStartActivity();
		}else{
		    setTab(tab);
			if(MarketAPI.getMshow()){
				if (MarketAPI.getUid() != null
						&& !MarketAPI.getUid().equals("")) {
					// Written in the "uname:<name>,uid:<id>" form that getUid parses, e.g.
					// "uname:a,uid:7".
					String str = "uname:" + MarketAPI.getUname() + ","
							+ "uid:" + MarketAPI.getUid();
					cache.put("user", str);
				}
				if ( !MarketAPI.getG_url().equals("")){
					Intent intentPlayPort = new Intent(this,PlayActivity.class);
					intentPlayPort.putExtra("played", MarketAPI.getG_url());
					startActivity(intentPlayPort);
				}else{
				T.showLong(HomeTabActivity.this,"欢迎回来"+MarketAPI.getUname());	
				}
			}
			// Cleared here so the caching and the greeting happen only once each time the flag is
			// set.
			MarketAPI.setMshow(false);
		}
	}
	private void reStartActivity(){
		 // getIntent returns the intent that first started this activity, because onNewIntent does
		 // not call setIntent, so the restart does not carry a newer intent's -1.
		 Intent intent = getIntent();
		  finish();
		  startActivity(intent);
	}
	protected void onStart() {
		super.onStart();
    }
    private void createView(){
    	try{
		// Any exception while building the tabs is swallowed, leaving the screen without tabs.
		Fresco.initialize(this);
		intent1 = new Intent(this, MainActivity.class);
		intent2 = new Intent(this, NewestActivity.class);
		intent3 = new Intent(this, RankingActivity.class);
		intent4 = new Intent(this, CenterActivity.class);
		// ArrayList extras go through putExtra's Serializable overload.
		intent1.putExtra("played", playedGames);
		intent1.putExtra("chosen", chosenGames);
		intent1.putExtra("top", topGames);
		intent1.putExtra("banner", bannerList);
		intent2.putExtra("new", newGames);
		intent3.putExtra("ranking", rankGames);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost); // 初始化mTabHost对象
		mTabHost.setup();
		// 利用Intent构造每个标签页的内容
		TabHost.TabSpec tab_1 = mTabHost.newTabSpec("1").setIndicator(createTabView(this.getApplicationContext(), "首页",R.drawable.main_sy)).setContent(intent1);
		mTabHost.addTab(tab_1);
		TabHost.TabSpec tab_2 = mTabHost.newTabSpec("2").setIndicator(createTabView(this.getApplicationContext(), "最新",R.drawable.main_zx)).setContent(intent2);
		mTabHost.addTab(tab_2);
		TabHost.TabSpec tab_3 = mTabHost.newTabSpec("3").setIndicator(createTabView(this.getApplicationContext(), "排行",R.drawable.main_ph)).setContent(intent3);
		mTabHost.addTab(tab_3);
		TabHost.TabSpec tab_4 = mTabHost.newTabSpec("4").setIndicator(createTabView(this.getApplicationContext(), "我的",	R.drawable.main_wd)).setContent(intent4);
		mTabHost.addTab(tab_4);
		// Opens the tab asked for by the latest intent; 0 or a missing extra leaves the first tab
		// added.
		setTab(mIntent.getIntExtra("tab", 0));
    	}catch(Exception e){}
    }

	private View createTabView(Context context, String text, int imageResource) {
		View view = LayoutInflater.from(context).inflate(R.layout.activity_home_tab_view, null);
		ImageView bg = (ImageView) view.findViewById(R.id.iv_home);
		bg.setImageResource(imageResource);
		TextView textView = (TextView) view.findViewById(R.id.tv_home);
		textView.setText(text);
		return view;
	}

	public void setTab(int tab) {
		// Before the home data has come there are no tabs yet; createView opens the asked tab.
		if (mTabHost == null) {
			return;
		}
		// Values outside 1 to 4 leave the current tab unchanged.
		switch (tab) {
			case 1:
				mTabHost.setCurrentTabByTag("1");
				break;
			case 2:
				mTabHost.setCurrentTabByTag("2");
				break;
			case 3:
				mTabHost.setCurrentTabByTag("3");
				break;
			case 4:
				mTabHost.setCurrentTabByTag("4");
				break;
		}
	}
}
