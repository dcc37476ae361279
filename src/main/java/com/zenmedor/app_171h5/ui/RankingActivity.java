/*
 * Shows the game ranking list that arrives in the "ranking" intent extra, and loads further pages
 * when the adapter asks. ListAdapter binds ranking_list_item rows and calls this activity as its
 * lazy-load listener. lazyload requests the next page from MarketAPI at the current row count, and
 * onSuccess appends the result. mIsLoadOver and mIsLoadEnd are the state the adapter polls to
 * avoid overlapping requests and to stop at the end.
 */
package com.zenmedor.app_171h5.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zenmedor.app_171h5.Constants;
import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.adapter.ListAdapter;
import com.zenmedor.app_171h5.common.ApiRequestListener;
import com.zenmedor.app_171h5.common.MarketAPI;
import com.zenmedor.app_171h5.common.listenter.LazyloadListener;
import com.zenmedor.app_171h5.common.vo.GameInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RankingActivity extends Activity implements
		View.OnClickListener, LazyloadListener, ApiRequestListener{
	
	ListView lv_rank_list;
	ListAdapter mListAdapter;
	/**
	 * False only between a lazyload call and its reply, so a second page is not requested while
	 * one is pending.
	 */
	private boolean mIsLoadOver = true;
    /**
     * Becomes true on the first empty page and never resets.
     */
    private boolean mIsLoadEnd = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		ArrayList<GameInfo> rankGame = (ArrayList<GameInfo>) getIntent().getSerializableExtra("ranking");
		setRankingView(rankGame);
	}

	/**
	 * 设置排行榜
	 */
	private void setRankingView(ArrayList<GameInfo> gameInfos){
		
		lv_rank_list = (ListView) findViewById(R.id.lv_rank_list);
		// The row ids include tv_rank_num ahead of the game views, unlike the newest list.
		mListAdapter = new ListAdapter(this, gameInfos, R.layout.ranking_list_item, 
								   new int[]{R.id.tv_rank_num, R.id.sv_g_logo, R.id.tv_g_name, R.id.rb_g_score,
		                                     R.id.tv_g_active, R.id.tv_start, R.id.ll_item});
		mListAdapter.setLazyloadListener(this);
		lv_rank_list.setAdapter(mListAdapter);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int method, Object obj) {
		
		switch (method) {
		case Constants.ACTION_RANKINGGAMES:
		    ArrayList<GameInfo> objGameInfo = (ArrayList<GameInfo>) obj;
		    mListAdapter.addData(objGameInfo);
		    mIsLoadOver = true;
		    // An empty page ends paging. Any non-empty page leaves it open.
		    if (objGameInfo.size() == 0) {
		        mIsLoadEnd = true;
		    }
		    break;
		default:
			break;
		}
	}

	@Override
	public void onError(int method, int statusCode) {
		// A failed page may be asked for again.
		mIsLoadOver = true;
	}
	
	@Override
    public void lazyload() {
        mIsLoadOver = false;
        // The offset is the number of rows already in the adapter; after 30 rows, the request asks
        // from 30.
        MarketAPI.getRankGames(this, this, mListAdapter.getCount());
    }
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RankingActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RankingActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
    public boolean isEnd() {
        return mIsLoadEnd;
    }

    @Override
    public boolean isLoadOver() {
        return mIsLoadOver;
    }
}
