/*
 * Shows a search box with hot search words and recommended games, and starts a search from either
 * the typed text or a tapped hot word. The hot-word request is sent in onCreate and its answer
 * arrives in onSuccess under ACTION_SEARCHWORDS. Every search calls MarketAPI.search with this
 * activity as the listener, so results come back in onSuccess or onError under ACTION_SEARCH. A
 * non-empty result is passed to SearchResultActivity as a serializable extra. An empty result or a
 * failed search shows the empty notice instead. onNewIntent stores any returned intent in mIntent,
 * and onResume reads it so an empty search from the results screen puts its query back in the box.
 */
package com.zenmedor.app_171h5.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zenmedor.app_171h5.Constants;
import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.adapter.HotTextAdapter;
import com.zenmedor.app_171h5.adapter.SearchGamesAdapter;
import com.zenmedor.app_171h5.common.ApiRequestListener;
import com.zenmedor.app_171h5.common.MarketAPI;
import com.zenmedor.app_171h5.common.vo.GameInfo;
import com.zenmedor.app_171h5.common.vo.GameInfoSerializable;
import com.zenmedor.app_171h5.common.widget.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 搜索界面
 */

public class SearchActivity extends Activity implements View.OnClickListener, ApiRequestListener, AdapterView.OnItemClickListener {
    /**
     * Holds the latest intent rather than only the launch intent, because onNewIntent replaces it
     * and onResume reads its extras.
     */
    private Intent mIntent;
    AutoCompleteTextView actv_search;       //搜索编辑栏
    ImageButton ib_search;          //搜索按钮
    MyGridView search_hot_list;     //热门搜索词列表
    MyGridView search_game_list;    //搜索游戏列表
    HotTextAdapter mAdapter;
    SearchGamesAdapter mSearchGamesAdapter;
    /**
     * This list is replaced by the hot-word response, and onItemClick indexes into it by grid
     * position, so it must stay the same list the HotTextAdapter shows.
     */
    ArrayList<String> mHotTextList = new ArrayList<String>();

    LinearLayout ll_hot_text;         // 热门搜索标题
    LinearLayout ll_hot_game;         //推荐游戏标题
    /**
     * Shown after an empty or failed search, and hidden again once a search returns at least one
     * game.
     */
    LinearLayout ll_search_none;        // 搜索结果页为空时显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mIntent = getIntent();
        search_hot_list = (MyGridView) findViewById(R.id.search_hot_list);
        search_game_list = (MyGridView) findViewById(R.id.search_game_list);

        ll_hot_text = (LinearLayout) findViewById(R.id.ll_hot_text);
        ll_hot_game = (LinearLayout) findViewById(R.id.ll_hot_game);

        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);

        actv_search = (AutoCompleteTextView) findViewById(R.id.actv_search);
        ib_search = (ImageButton) findViewById(R.id.ib_search);
        ib_search.setOnClickListener(this);

        ll_search_none = (LinearLayout) findViewById(R.id.ll_search_none);

        // The hot-word and recommended-game headers stay hidden until this request succeeds
        // (ACTION_SEARCHWORDS in onSuccess).
        MarketAPI.getSearchWords(this, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchActivity"); //statistics page
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, onResume would still check the first intent and miss the "null" flag that
        // SearchResultActivity sends when it relaunches this screen.
        mIntent = intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SearchActivity");
        MobclickAgent.onResume(this);

        // "null" set to -1 is the flag SearchResultActivity sends when a search is empty or fails.
        // The default 0 means a normal entry. The returned query is put back in the box and the
        // empty notice is shown, once per returned intent.
        if (mIntent.getIntExtra("null", 0) == -1) {
            String str = mIntent.getStringExtra("search_null");
            actv_search.setText(str);
            ll_search_none.setVisibility(View.VISIBLE);
            mIntent.removeExtra("null");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onClick(View v) {
        // Only the back area and the search button register this listener in onCreate, so their
        // ids are the only cases.
        int tag = v.getId();

        switch (tag) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ib_search:        //点击搜索
                // Trimming makes whitespace-only input count as empty: for example "  " becomes ""
                // and no request is sent.
                String content = actv_search.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    MarketAPI.search(this, this, content);
                }
                break;
        }
    }

    //回调成功
    @Override
    public void onSuccess(int method, Object obj) {
        switch (method) {

            // For ACTION_SEARCHWORDS, obj is a list. Element 0 holds the hot words as strings and
            // element 1 holds the recommended games.
            case Constants.ACTION_SEARCHWORDS:     //热门搜索词回调
                ll_hot_text.setVisibility(View.VISIBLE);
                ll_hot_game.setVisibility(View.VISIBLE);

                // The casts are unchecked, so the element types must match what MarketAPI produces
                // for this action. A list with fewer than two entries throws on get.
                ArrayList<Object> searchWordsList = (ArrayList<Object>) obj;

                mHotTextList = (ArrayList<String>) searchWordsList.get(0);
                mAdapter = new HotTextAdapter(mHotTextList, SearchActivity.this);
                search_hot_list.setAdapter(mAdapter);
                //为热门搜索添加监听器
                search_hot_list.setOnItemClickListener(this);
                mSearchGamesAdapter = new SearchGamesAdapter((ArrayList<GameInfo>) searchWordsList.get(1), this);
                search_game_list.setAdapter(mSearchGamesAdapter);
                break;
            case Constants.ACTION_SEARCH:       //搜索结果回调
                // A result of size 0 goes to the else branch, so SearchResultActivity is only
                // started with at least one game.
                ArrayList<GameInfoSerializable> mSerachList = (ArrayList<GameInfoSerializable>) obj;
                if (mSerachList.size() > 0) {
                    ll_search_none.setVisibility(View.GONE);
                    Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                    // The key "serach" must match the getSerializableExtra call in
                    // SearchResultActivity.onCreate, spelled the same way.
                    intent.putExtra("serach", mSerachList);
                    startActivity(intent);
                } else {
                    ll_search_none.setVisibility(View.VISIBLE);
                }
                break;

        }

    }

    @Override
    public void onError(int method, int statusCode) {
        // Only search failures change the UI. A failed hot-word request leaves both headers hidden
        // and both grids empty.
        switch (method) {

            case Constants.ACTION_SEARCH:
                ll_search_none.setVisibility(View.VISIBLE);
                break;

        }

    }

    //搜索词的点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into mHotTextList, the same list that was given to
        // HotTextAdapter.
        String content = mHotTextList.get(position).trim();
        if (!TextUtils.isEmpty(content)) {
            MarketAPI.search(this, this, content);
        }
    }
}
