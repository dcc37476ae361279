package com.zenmedor.app_171h5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmedor.app_171h5.AppTestBase;
import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.common.MarketAPI;
import com.zenmedor.app_171h5.common.vo.GameInfoSerializable;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SearchActivityTest extends AppTestBase {

    private static SearchActivity openSearch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tabIntent("1")).setup().get();
        main.findViewById(R.id.top_bar_input).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        waitFor(() -> search.findViewById(R.id.ll_hot_text).getVisibility() == View.VISIBLE);
        return search;
    }

    private static Intent searchFor(SearchActivity search, String keyword) throws Exception {
        ((TextView) search.findViewById(R.id.actv_search)).setText(keyword);
        search.findViewById(R.id.ib_search).performClick();
        return nextStarted(search);
    }

    @Test
    public void searchBoxOpensHotWordsAndRecommendedGames() throws Exception {
        SearchActivity search = openSearch();
        GridView words = (GridView) search.findViewById(R.id.search_hot_list);
        assertEquals(8, words.getAdapter().getCount());
        TextView first = (TextView) words.getAdapter().getView(0, null, words).findViewById(R.id.tv_hot_search);
        TextView second = (TextView) words.getAdapter().getView(1, null, words).findViewById(R.id.tv_hot_search);
        assertEquals("三国", first.getText().toString());
        int hot = search.getResources().getColor(R.color.hot);
        assertEquals(hot, first.getCurrentTextColor());
        assertNotEquals(hot, second.getCurrentTextColor());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_hot_game).getVisibility());
        assertEquals(5, ((GridView) search.findViewById(R.id.search_game_list)).getAdapter().getCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void keywordAndHotWordSearchOpenResultsAndBlankSendsNothing() throws Exception {
        SearchActivity search = openSearch();
        int searches = server.requests("search");
        ((TextView) search.findViewById(R.id.actv_search)).setText("   ");
        search.findViewById(R.id.ib_search).performClick();

        Intent results = searchFor(search, "三国");
        assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
        ArrayList<GameInfoSerializable> games = (ArrayList<GameInfoSerializable>) results.getSerializableExtra("serach");
        assertEquals(3, games.size());
        for (GameInfoSerializable game : games) {
            assertTrue(game.getG_name().contains("三国"));
        }
        assertEquals(searches + 1, server.requests("search"));

        GridView words = (GridView) search.findViewById(R.id.search_hot_list);
        words.performItemClick(words.getAdapter().getView(1, null, words), 1, 1);
        games = (ArrayList<GameInfoSerializable>) nextStarted(search).getSerializableExtra("serach");
        assertTrue(games.get(0).getG_name().contains("传奇"));
    }

    @Test
    public void searchWithNoMatchShowsTheEmptyNotice() throws Exception {
        final SearchActivity search = openSearch();
        ((TextView) search.findViewById(R.id.actv_search)).setText("魔兽世界");
        search.findViewById(R.id.ib_search).performClick();
        waitFor(() -> search.findViewById(R.id.ll_search_none).getVisibility() == View.VISIBLE);
    }

    @Test
    public void resultsScreenSearchesAgainPlaysAndSendsAMissBack() throws Exception {
        ActivityController<SearchActivity> searchController = Robolectric.buildActivity(SearchActivity.class).setup();
        Intent resultsIntent = searchFor(searchController.get(), "三国");
        final SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, resultsIntent).setup().get();
        final ListView list = (ListView) results.findViewById(R.id.lv_newest_list);
        final ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());

        ((TextView) results.findViewById(R.id.actv_search)).setText("西游");
        results.findViewById(R.id.ib_search).performClick();
        waitFor(() -> adapter.getCount() == 2);
        assertTrue(((TextView) adapter.getView(0, null, list).findViewById(R.id.tv_g_name)).getText().toString().contains("西游"));

        adapter.getView(0, null, list).findViewById(R.id.tv_start).performClick();
        Intent login = shadowOf(results).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        register("secret1");
        adapter.getView(0, null, list).findViewById(R.id.ll_item).performClick();
        Intent play = shadowOf(results).getNextStartedActivity();
        assertTrue(play.getStringExtra("played").startsWith("http://127.0.0.1:8171/game/" + login.getStringExtra("gid")
                + ".html?userId=" + MarketAPI.getUid()));

        ((TextView) results.findViewById(R.id.actv_search)).setText("魔兽世界");
        results.findViewById(R.id.ib_search).performClick();
        Intent back = nextStarted(results);
        assertEquals(-1, back.getIntExtra("null", 0));
        SearchActivity search = searchController.pause().stop().newIntent(back).restart().start().resume().get();
        assertEquals("魔兽世界", ((TextView) search.findViewById(R.id.actv_search)).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_none).getVisibility());
    }
}
