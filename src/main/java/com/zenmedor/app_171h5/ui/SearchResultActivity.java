/*
 * Lists the games found by a search and lets the user search again from its own box. The first
 * results arrive from SearchActivity as GameInfoSerializable objects under "serach". Each one is
 * copied field by field into a GameInfo, because ListAdapter takes GameInfo. A repeat search goes
 * through MarketAPI.search with this activity as the listener, and a non-empty answer refreshes
 * the existing adapter in place. An empty answer or an error starts SearchActivity with the query
 * under "search_null" and the flag "null" set to -1, which SearchActivity checks in onResume to
 * show its empty notice.
 */
package com.zenmedor.app_171h5.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenmedor.app_171h5.Constants;
import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.adapter.ListAdapter;
import com.zenmedor.app_171h5.common.ApiRequestListener;
import com.zenmedor.app_171h5.common.MarketAPI;
import com.zenmedor.app_171h5.common.vo.GameInfo;
import com.zenmedor.app_171h5.common.vo.GameInfoSerializable;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchResultActivity extends Activity implements View.OnClickListener, ApiRequestListener {
    AutoCompleteTextView actv_search;       //搜索编辑栏
    ImageButton ib_search;          //搜索按钮

    ListView lv_newest_list;
    ListAdapter mListAdapter;

    LinearLayout ll_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        Intent intent = getIntent();

        // The cast is unchecked, and a missing extra gives null, which the loop below would throw
        // on. The launching intent must therefore carry "serach".
        ArrayList<GameInfoSerializable> mSerachList = (ArrayList<GameInfoSerializable>) intent.getSerializableExtra("serach");
        ArrayList<GameInfo> gameInfoArrayList = new ArrayList<GameInfo>();
        // Copies the same seven fields as the loop in onSuccess. A field added to both types has
        // to be copied in both places.
        for (int i = 0; i < mSerachList.size(); i++) {
            GameInfo mGameInfo = new GameInfo();
            mGameInfo.g_active = mSerachList.get(i).getG_active();
            mGameInfo.g_logo = mSerachList.get(i).getG_logo();
            mGameInfo.g_name = mSerachList.get(i).getG_name();
            mGameInfo.g_score = mSerachList.get(i).getG_score();
            mGameInfo.g_type = mSerachList.get(i).getG_type();
            mGameInfo.gameId = mSerachList.get(i).getGameId();
            mGameInfo.g_url = mSerachList.get(i).getG_url();
            gameInfoArrayList.add(mGameInfo);
        }
        // Runs before the other views are looked up; it only needs lv_newest_list, which
        // setContentView has already created.
        setSearchView(gameInfoArrayList);

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);

        actv_search = (AutoCompleteTextView) findViewById(R.id.actv_search);
        ib_search = (ImageButton) findViewById(R.id.ib_search);
        ib_search.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchResultActivity"); //statistics page
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SearchResultActivity");
        MobclickAgent.onResume(this);
    }

    /**
     * The ListAdapter is built only while mListAdapter is null. A later call keeps the first
     * adapter and its data and just reattaches it, which is why onSuccess uses refreshData for new
     * results.
     */
    private void setSearchView(ArrayList<GameInfo> gameInfos) {
        lv_newest_list = (ListView) findViewById(R.id.lv_newest_list);
        if (mListAdapter == null) {
            mListAdapter = new ListAdapter(this, gameInfos, R.layout.main_list_item, new int[]{
                    R.id.sv_g_logo, R.id.tv_g_name, R.id.rb_g_score, R.id.tv_g_active, R.id.tv_start, R.id.ll_item
            });
        }
        lv_newest_list.setAdapter(mListAdapter);
    }

    @Override
    public void onClick(View v) {
        int tag = v.getId();

        switch (tag) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ib_search:        //点击搜索
                String content = actv_search.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    MarketAPI.search(this, this, content);
                }
                break;
        }
    }

    @Override
    public void onSuccess(int method, Object obj) {
        switch (method) {

            case Constants.ACTION_SEARCH:       //搜索结果回调
                ArrayList<GameInfoSerializable> mSerachList = (ArrayList<GameInfoSerializable>) obj;
                if (mSerachList.size() > 0) {
                    ArrayList<GameInfo> gameInfoArrayList = new ArrayList<GameInfo>();
                    for (int i = 0; i < mSerachList.size(); i++) {
                        GameInfo mGameInfo = new GameInfo();
                        mGameInfo.g_active = mSerachList.get(i).getG_active();
                        mGameInfo.g_logo = mSerachList.get(i).getG_logo();
                        mGameInfo.g_name = mSerachList.get(i).getG_name();
                        mGameInfo.g_score = mSerachList.get(i).getG_score();
                        mGameInfo.g_type = mSerachList.get(i).getG_type();
                        mGameInfo.gameId = mSerachList.get(i).getGameId();
                        mGameInfo.g_url = mSerachList.get(i).getG_url();

                        gameInfoArrayList.add(mGameInfo);
                    }
                    // onCreate has already set the adapter through setSearchView, so new results
                    // replace the rows of the existing adapter rather than creating a new one.
                    if (mListAdapter != null) {
                        mListAdapter.refreshData(gameInfoArrayList);
                    }
                } else {
                    // The query is read again from the box when the answer arrives, so
                    // SearchActivity gets the text as it is at that moment.
                    String content = actv_search.getText().toString().trim();
                    Intent intent = new Intent(SearchResultActivity.this, SearchActivity.class);
                    intent.putExtra("search_null", content);
                    // -1 is the exact value SearchActivity.onResume tests for. A missing extra
                    // reads as the default 0 there and counts as a normal entry.
                    intent.putExtra("null", -1);
                    // This activity is not finished, so it stays on the back stack beneath
                    // SearchActivity.
                    startActivity(intent);
                }
                break;

        }
    }

    @Override
    public void onError(int method, int statusCode) {
        switch (method) {

            case Constants.ACTION_SEARCH:
                // Errors take the same path as an empty result, so the user sees the same empty
                // notice in both cases.
                String content = actv_search.getText().toString().trim();
                Intent intent = new Intent(SearchResultActivity.this, SearchActivity.class);
                intent.putExtra("search_null", content);
                intent.putExtra("null", -1);
                startActivity(intent);
                break;

        }
    }
}
