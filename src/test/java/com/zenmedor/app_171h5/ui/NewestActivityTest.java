/*
 * Tests that the newest-games list pages as its rows are drawn, stops after a page comes back
 * empty, and takes pages it already fetched from the in-process response cache.
 */
package com.zenmedor.app_171h5.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenmedor.app_171h5.AppTestBase;
import com.zenmedor.app_171h5.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewestActivityTest extends AppTestBase {

    @Test
    public void drawingTheFourthRowFromTheEndPagesUntilEmptyAndPagesAreCached() throws Exception {
        final NewestActivity newest = Robolectric.buildActivity(NewestActivity.class, tabIntent("2")).setup().get();
        final ListView list = (ListView) newest.findViewById(R.id.lv_newest_list);
        final ListAdapter adapter = list.getAdapter();
        assertEquals(10, adapter.getCount());
        int pages = server.requests("newGames");
        for (final int rows : new int[] {20, 25}) {
            // Drawing row count minus 4 asks for the next page: row 6 of 10 brings the list to 20
            // rows, and row 16 brings it to 25.
            adapter.getView(adapter.getCount() - 4, null, list);
            waitFor(() -> adapter.getCount() == rows && newest.isLoadOver());
        }
        // Row 21 of 25 asks once more; that page has no rows and sets isEnd, which makes three
        // paging requests in all.
        adapter.getView(adapter.getCount() - 4, null, list);
        waitFor(() -> newest.isEnd());
        assertEquals(25, adapter.getCount());
        assertEquals(pages + 3, server.requests("newGames"));

        final NewestActivity again = Robolectric.buildActivity(NewestActivity.class, tabIntent("2")).setup().get();
        final ListAdapter second = ((ListView) again.findViewById(R.id.lv_newest_list)).getAdapter();
        second.getView(6, null, list);
        waitFor(() -> second.getCount() == 20 && again.isLoadOver());
        // The count is still pages + 3, so the new activity's first two pages came from the cache
        // and not from the server.
        assertEquals(pages + 3, server.requests("newGames"));
    }
}
