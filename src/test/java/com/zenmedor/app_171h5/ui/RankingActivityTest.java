/*
 * Tests the ranking list: its row numbers are one-based and carry on across pages, the first three
 * are red, and drawing a row near the end fetches the next page.
 */
package com.zenmedor.app_171h5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmedor.app_171h5.AppTestBase;
import com.zenmedor.app_171h5.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RankingActivityTest extends AppTestBase {

    @Test
    public void rowsShowRankNumbersWithTheFirstThreeInRedAndPage() throws Exception {
        final RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, tabIntent("3")).setup().get();
        ListView list = (ListView) ranking.findViewById(R.id.lv_rank_list);
        final ListAdapter adapter = list.getAdapter();
        int red = ranking.getResources().getColor(R.color.red);
        // Index 2 shows "3", the last red rank; index 3 shows "4" in another color.
        TextView third = (TextView) adapter.getView(2, null, list).findViewById(R.id.tv_rank_num);
        TextView fourth = (TextView) adapter.getView(3, null, list).findViewById(R.id.tv_rank_num);
        assertEquals("3", third.getText().toString());
        assertEquals(red, third.getCurrentTextColor());
        assertEquals("4", fourth.getText().toString());
        assertNotEquals(red, fourth.getCurrentTextColor());

        int pages = server.requests("rankGames");
        // With 10 rows, row 6 is the count minus 4, which asks for page two.
        adapter.getView(6, null, list);
        waitFor(() -> adapter.getCount() == 20 && ranking.isLoadOver());
        assertEquals(pages + 1, server.requests("rankGames"));
        // Index 10, the first row of page two, shows "11", so the numbering carries on from page
        // one.
        assertEquals("11", ((TextView) adapter.getView(10, null, list).findViewById(R.id.tv_rank_num)).getText().toString());
    }
}
