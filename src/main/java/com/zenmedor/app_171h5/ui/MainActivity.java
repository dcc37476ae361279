/*
 * Builds the home screen from Intent extras: a banner carousel, a strip of recently played games,
 * four featured games and a paged list of top games. onCreate may first show an update prompt when
 * MarketAPI reports a version that differs from the installed one. Tapping a featured game either
 * reports the play and opens PlayActivity with the game URL, or opens LoginActivity with the game
 * id when no uid is set. The scroll view gets this activity as its LazyloadListener, and lazyload,
 * onSuccess and onError share mIsLoadEnd and mIsLoadOver to page the top list. onRestart refreshes
 * the played strip through the same onSuccess.
 */
package com.zenmedor.app_171h5.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenmedor.app_171h5.Constants;
import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.Session;
import com.zenmedor.app_171h5.adapter.HorizontalListAdapter;
import com.zenmedor.app_171h5.adapter.ListAdapter;
import com.zenmedor.app_171h5.common.ApiRequestListener;
import com.zenmedor.app_171h5.common.MarketAPI;
import com.zenmedor.app_171h5.common.Update;
import com.zenmedor.app_171h5.common.listenter.LazyloadListener;
import com.zenmedor.app_171h5.common.util.Utils;
import com.zenmedor.app_171h5.common.vo.BannerInfo;
import com.zenmedor.app_171h5.common.vo.GameInfo;
import com.zenmedor.app_171h5.common.widget.FlowIndicator;
import com.zenmedor.app_171h5.common.widget.HorizontalListView;
import com.zenmedor.app_171h5.common.widget.MyListView;
import com.zenmedor.app_171h5.common.widget.MyScrollView;
import com.zenmedor.app_171h5.common.widget.SlideShowView;
import com.zenmedor.app_171h5.dialog.Show;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainActivity extends Activity implements View.OnClickListener,LazyloadListener,ApiRequestListener {

    /**
     * Fed from bannerList in onCreate, paired with mFlowIndicator, whose count is set to the
     * banner count before initData.
     */
    SlideShowView mSlideShowView;
    FlowIndicator mFlowIndicator;
    /**
     * Used as a button that opens SearchActivity rather than as a text field.
     */
    AutoCompleteTextView top_bar_input;
    /**
     * Built once from the first non-empty played list; later lists reach it through refreshData in
     * onSuccess.
     */
    HorizontalListAdapter mPlayedAdapter = null;
    /**
     * Built once in settopView; each page from lazyload is appended with addData, and its count is
     * the offset for the next request.
     */
    ListAdapter mTopAdapter =null;
    ArrayList<GameInfo> mplayedList = null;
    MyListView mTopView ;
    LinearLayout ll_bottom;
    /**
     * Read by index in onClick; setchosenView reads indexes 0 to 3, so it must hold at least four
     * games.
     */
    ArrayList<GameInfo> chosenGameInfos;
    /**
     * The launching Intent must supply it under "banner"; onCreate reads its size directly.
     */
    ArrayList<BannerInfo> bannerList = null;
    MyScrollView my_sv;
    /**
     * A single touch delivers several events, so this flag lets only the first one start
     * SearchActivity; onRestart sets it back when the user returns.
     */
    boolean canOpenSearch = true;


    /**
     * 加载更多结束，false可以加载更多，true不可以加载更多
     */
    private boolean mIsLoadEnd = false;
    /**
     *加载更多成功，true可以进行下次加载，false不可以进行加载
     */
    private boolean mIsLoadOver = true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent = this.getIntent();

        Session mSession = Session.get(this.getApplication());
        // The prompt appears only when the server version is non-zero, differs from the installed
        // versionCode, and v_puss is non-zero; for example, installed 5 with v_num 6 and v_puss 1
        // shows it, while v_puss 0 skips it.
        if (MarketAPI.getVersionInfo().v_num != 0 && mSession.getPackInfo().versionCode != MarketAPI.getVersionInfo().v_num && MarketAPI.getVersionInfo().v_puss != 0) {

            LayoutInflater inflater = this.getLayoutInflater();
            View versionNewView = inflater.inflate(R.layout.show_update_app,
                    (ViewGroup) findViewById(R.id.show_update_app));

            TextView tv_title = (TextView) versionNewView
                    .findViewById(R.id.tv_title);

            tv_title.setText(MarketAPI.getVersionInfo().v_title);

            TextView tv_content = (TextView) versionNewView
                    .findViewById(R.id.tv_content);

            tv_content.setText(MarketAPI.getVersionInfo().v_msg);
            tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());


            TextView tv_cancel = (TextView) versionNewView
                    .findViewById(R.id.tv_cancel);

            TextView tv_update = (TextView) versionNewView
                    .findViewById(R.id.tv_update);

            // v_puss 1 wires both buttons and passes false as the dialog's last flag; any other
            // non-zero value wires only the update button, greys the cancel text and passes true.
            if (MarketAPI.getVersionInfo().v_puss == 1) {
                tv_cancel.setOnClickListener(this);
                tv_update.setOnClickListener(this);

                Show.showMultiDia(this, "更新版本", versionNewView,340,330,false);

            } else {
                tv_cancel.setTextColor(this.getResources().getColor(R.color.gray));
                tv_cancel.setEnabled(true);
                tv_update.setOnClickListener(this);

                Show.showMultiDia(this, "更新版本", versionNewView,340,330,true);
            }
        }

        ll_bottom = (LinearLayout) this.findViewById(R.id.ll_bottom);

        // 初始化轮播图
        mSlideShowView = (SlideShowView) findViewById(R.id.slideShowView);
        mFlowIndicator = (FlowIndicator) this.findViewById(R.id.flowIndicator);

        top_bar_input = (AutoCompleteTextView) this.findViewById(R.id.top_bar_input);

        // Returning false lets the touch continue to the field itself.
        top_bar_input.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(MainActivity.this.canOpenSearch){
                    Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                    MainActivity.this.startActivity(intent);
                    MainActivity.this.canOpenSearch = false;
                }
                return false;
            }
        });
        // TYPE_NULL keeps the soft keyboard from appearing, since the field only launches search.
        top_bar_input.setInputType(InputType.TYPE_NULL);

        my_sv = (MyScrollView) this.findViewById(R.id.my_sv);

        // From here the scroll view can call lazyload, isEnd and isLoadOver.
        my_sv.setLazyloadListener(this);

        // Each extra is cast unchecked; the played list may be null or empty, which only hides its
        // strip.
        mplayedList = (ArrayList<GameInfo>)intent.getSerializableExtra("played");
        setplayedView(mplayedList);

        chosenGameInfos = (ArrayList<GameInfo>)intent.getSerializableExtra("chosen");
        setchosenView(chosenGameInfos);

        ArrayList<GameInfo> mList = (ArrayList<GameInfo>)intent.getSerializableExtra("top");
        settopView(mList);

        bannerList = (ArrayList<BannerInfo>) intent.getSerializableExtra("banner");

        // The count is set before initData so the indicator matches the number of banners.
        mFlowIndicator.setCount(bannerList.size());

        mSlideShowView.initData(mFlowIndicator, bannerList);
        mSlideShowView.playLoop();
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        // Re-arms the search shortcut blocked by the touch listener.
        this.canOpenSearch = true;
        // Refreshes the played strip on each return. The result comes back under ACTION_MYPLAYED.
        MarketAPI.getMyPlayedGames(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainActivity");
        MobclickAgent.onResume(this);
    }

    /**
     * Shows the played strip only for a non-empty list and hides it otherwise. The adapter is
     * created from the first such list and then reused, so a later call made while an adapter
     * exists re-attaches it without the new list.
     */
    private void setplayedView(ArrayList<GameInfo> gameInfos){
        HorizontalListView mPlayedView = (HorizontalListView) this.findViewById(R.id.horizontal_list_view);

        LinearLayout ll_played = (LinearLayout) this.findViewById(R.id.ll_played);

        if(gameInfos!=null && gameInfos.size()!=0){
            ll_played.setVisibility(View.VISIBLE);
            if(mPlayedAdapter==null){
                mPlayedAdapter = new HorizontalListAdapter(this,
                        gameInfos, R.layout.main_horizontal_item,
                        new int[] { R.id.img_list_item, R.id.text_list_item });
            }
            mPlayedView.setAdapter(mPlayedAdapter);
        }else{
            ll_played.setVisibility(View.GONE);
        }
    }
    /**
     * Fills the four fixed featured slots from list indexes 0 to 3 and makes each slot clickable;
     * onClick maps the slots back to the same indexes. Each g_score must parse as an integer, or
     * Integer.parseInt throws NumberFormatException.
     */
    private void setchosenView(ArrayList<GameInfo> gameInfos){
        // 精选游戏
        TextView tv_g_name_1 = (TextView) this.findViewById(R.id.tv_g_name_1);
        SimpleDraweeView sv_g_logo_1 = (SimpleDraweeView) this.findViewById(R.id.sv_g_logo_1);
        RatingBar rb_g_score_1 = (RatingBar) this.findViewById(R.id.rb_g_score_1);
        TextView tv_g_active_1 = (TextView) this.findViewById(R.id.tv_g_active_1);

        TextView tv_g_name_2 = (TextView) this.findViewById(R.id.tv_g_name_2);
        SimpleDraweeView sv_g_logo_2 = (SimpleDraweeView) this.findViewById(R.id.sv_g_logo_2);
        RatingBar rb_g_score_2 = (RatingBar) this.findViewById(R.id.rb_g_score_2);
        TextView tv_g_active_2 = (TextView) this.findViewById(R.id.tv_g_active_2);

        TextView tv_g_name_3 = (TextView) this.findViewById(R.id.tv_g_name_3);
        SimpleDraweeView sv_g_logo_3 = (SimpleDraweeView) this.findViewById(R.id.sv_g_logo_3);
        RatingBar rb_g_score_3 = (RatingBar) this.findViewById(R.id.rb_g_score_3);
        TextView tv_g_active_3 = (TextView) this.findViewById(R.id.tv_g_active_3);

        TextView tv_g_name_4 = (TextView) this.findViewById(R.id.tv_g_name_4);
        SimpleDraweeView sv_g_logo_4 = (SimpleDraweeView) this.findViewById(R.id.sv_g_logo_4);
        RatingBar rb_g_score_4 = (RatingBar) this.findViewById(R.id.rb_g_score_4);
        TextView tv_g_active_4 = (TextView) this.findViewById(R.id.tv_g_active_4);

        LinearLayout ll_item_1 = (LinearLayout) this.findViewById(R.id.ll_item_1);
        LinearLayout ll_item_2 = (LinearLayout) this.findViewById(R.id.ll_item_2);
        LinearLayout ll_item_3 = (LinearLayout) this.findViewById(R.id.ll_item_3);
        LinearLayout ll_item_4 = (LinearLayout) this.findViewById(R.id.ll_item_4);

        ll_item_1.setOnClickListener(this);
        ll_item_2.setOnClickListener(this);
        ll_item_3.setOnClickListener(this);
        ll_item_4.setOnClickListener(this);

        tv_g_name_1.setText(gameInfos.get(0).g_name);
        sv_g_logo_1.setImageURI(Uri.parse(gameInfos.get(0).g_logo));
        rb_g_score_1.setRating(Integer.parseInt(gameInfos.get(0).g_score));
        setViewRating(rb_g_score_1, gameInfos.get(0).g_score);
        tv_g_active_1.setText(gameInfos.get(0).g_active);

        tv_g_name_2.setText(gameInfos.get(1).g_name);
        sv_g_logo_2.setImageURI(Uri.parse(gameInfos.get(1).g_logo));
        // The parsed score is boxed to Integer, which setViewRating accepts, so "4" becomes a
        // rating of 4.0.
        setViewRating(rb_g_score_2, Integer.parseInt(gameInfos.get(1).g_score));
        tv_g_active_2.setText(gameInfos.get(1).g_active);

        tv_g_name_3.setText(gameInfos.get(2).g_name);
        sv_g_logo_3.setImageURI(Uri.parse(gameInfos.get(2).g_logo));
        setViewRating(rb_g_score_3, Integer.parseInt(gameInfos.get(2).g_score));
        tv_g_active_3.setText(gameInfos.get(2).g_active);

        tv_g_name_4.setText(gameInfos.get(3).g_name);
        sv_g_logo_4.setImageURI(Uri.parse(gameInfos.get(3).g_logo));
        setViewRating(rb_g_score_4, Integer.parseInt(gameInfos.get(3).g_score));
        tv_g_active_4.setText(gameInfos.get(3).g_active);
    }

    private void settopView(ArrayList<GameInfo> gameInfos){
        // 热门游戏
        mTopView = (MyListView) this.findViewById(R.id.list_view);
        if (mTopAdapter == null) {
            mTopAdapter = new ListAdapter(this, gameInfos,
                    R.layout.main_list_item, new int[] { R.id.sv_g_logo,
                    R.id.tv_g_name, R.id.rb_g_score, R.id.tv_g_active,
                    R.id.tv_start, R.id.ll_item });
        }
        mTopView.setAdapter(mTopAdapter);
    }
    /**
     * Applies the rating only when it is an Integer; a value of any other type leaves the bar as
     * it was.
     */
    private void setViewRating(RatingBar v,  Object rating) {

        if (rating instanceof Integer) {
            float ratingLevel = (Integer) rating;
            v.setRating(ratingLevel);
        }

    }
    @Override
    public void onClick(View v) {
        // The four featured slots set id to 0 to 3 and fall through to the play or login step
        // below; cancel and update return before it.
        int tag = v.getId();
        int id = 0;
        switch(tag){
            case R.id.ll_item_1:
                id = 0;
                break;
            case R.id.ll_item_2:
                id = 1;
                break;
            case R.id.ll_item_3:
                id = 2;
                break;
            case R.id.ll_item_4:
                id = 3;
                break;
            case R.id.tv_cancel:
                Show.multiDiaClose();
                return ;
            case R.id.tv_update:
                // The update prompt is closed before the progress dialog replaces it.
                Show.multiDiaClose();

                LayoutInflater inflater_update = this.getLayoutInflater();
                final View versionUpdate = inflater_update.inflate(R.layout.show_update_version,
                        (ViewGroup) findViewById(R.id.update_version_push));

                ProgressBar progressbar = (ProgressBar) versionUpdate
                        .findViewById(R.id.progressbar);


                // Same v_puss split as in onCreate: 1 passes false as the dialog's last flag and
                // any other value passes true; both create an Update with the progress bar.
                if (MarketAPI.getVersionInfo().v_puss == 1) {
                    Show.showMultiDia(this, "更新中", versionUpdate,340,200,false);
                    new Update(this.getApplication(),progressbar);
                } else {
                    Show.showMultiDia(this, "更新中", versionUpdate,340,200,true);
                    new Update(this.getApplication(),progressbar);
                }
                return ;
        }

        // An empty uid means no one is signed in.
        if (!MarketAPI.getUid().equals("")) {
            // The play is reported and PlayActivity is opened without waiting for the report's
            // result.
            MarketAPI.play(this, this, chosenGameInfos.get(id).gameId);
            Intent intent_play = new Intent(MainActivity.this, PlayActivity.class);
            Utils mUtils = new Utils();
            // The play URL is the game's g_url with the suffix from Utils.PlayUrl() appended.
            String play_url = chosenGameInfos.get(id).g_url + mUtils.PlayUrl();
            intent_play.putExtra("played", play_url);
            MainActivity.this.startActivity(intent_play);

        } else {
            // LoginActivity hands this gid to MarketAPI.setGid before the user signs in.
            Intent intent_login = new Intent(MainActivity.this, LoginActivity.class);
            intent_login.putExtra("gid", chosenGameInfos.get(id).gameId); //获取指定进行登录
            MainActivity.this.startActivity(intent_login);

        }

    }

    @Override
    public void onSuccess(int method, Object obj) {
        switch (method) {
            case Constants.ACTION_TOPGAMES:

                final ArrayList<GameInfo> objGameInfo = (ArrayList<GameInfo>) obj;
                // Reset on every top-games response, so the next scroll can request another page.
                mIsLoadOver = true;

                if (objGameInfo.size() == 0) {// 如果加载到最底了，就isLoadEnd赋值为true，不能在加载了。
                    mIsLoadEnd = true;
                } else {
                    mTopAdapter.addData(objGameInfo);
                    // The rows are appended to the existing adapter and the list view is told to
                    // refresh.
                    mTopView.notifyChange();
                }

                break;
            case Constants.ACTION_MYPLAYED:
                final ArrayList<GameInfo> playedGameInfo = (ArrayList<GameInfo>) obj;
                // An existing adapter is refreshed in place; without one, setplayedView builds it,
                // or hides the strip when the list is empty.
                if(mPlayedAdapter!=null){
                    mPlayedAdapter.refreshData(playedGameInfo);
                }else{
                    setplayedView(playedGameInfo);
                }
                break;

        }
    }

    @Override
    public void onError(int method, int statusCode) {
        // A failed page sets both flags, so isEnd reports true from then on and no load stays
        // marked as in progress; ACTION_MYPLAYED errors are ignored.
        switch (method) {
            case Constants.ACTION_TOPGAMES:
                mIsLoadEnd = true;
                mIsLoadOver = true;
                break;
        }
    }


    @Override
    public void lazyload() {
        // Marks a load as in progress until onSuccess or onError for ACTION_TOPGAMES resets it. The
        // current row count is passed along, for example 20 after 20 rows are loaded.
        mIsLoadOver = false;
        MarketAPI.getTopGame(this, this, mTopAdapter.getCount());
    }

    /**
     * True once an empty page or a failed request has been seen; nothing here resets it.
     */
    @Override
    public boolean isEnd() {
        return mIsLoadEnd;
    }

    /**
     * False only while a lazyload request is outstanding.
     */
    @Override
    public boolean isLoadOver() {
        return mIsLoadOver;
    }
}
