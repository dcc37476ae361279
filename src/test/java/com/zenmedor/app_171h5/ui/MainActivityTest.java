/*
 * Opens MainActivity with the intent of the first home tab and checks the chosen games, the paged
 * top list, the recently played strip and the update prompt. Game taps start PlayActivity when a
 * user is logged in and LoginActivity otherwise. Tests read the server's request counts or wait
 * for the screen to change, because loading and reporting finish after the calls return.
 */
package com.zenmedor.app_171h5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmedor.app_171h5.AppTestBase;
import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.common.MarketAPI;
import com.zenmedor.app_171h5.common.vo.GameInfo;
import com.zenmedor.app_171h5.common.widget.MyScrollView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void chosenGamesShowAndPlayWhenLoggedIn() throws Exception {
        Intent intent = tabIntent("1");
        ArrayList<GameInfo> chosen = (ArrayList<GameInfo>) intent.getSerializableExtra("chosen");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // View ids are 1-based while the list is 0-based: slot 4 shows chosen.get(3) and slot 1
        // shows chosen.get(0).
        assertEquals(chosen.get(3).g_name, ((TextView) main.findViewById(R.id.tv_g_name_4)).getText().toString());
        assertEquals(chosen.get(0).g_active, ((TextView) main.findViewById(R.id.tv_g_active_1)).getText().toString());

        register("secret1");
        int plays = server.requests("play");
        main.findViewById(R.id.ll_item_2).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // The play URL is the game's g_url followed by ?userId= and the logged-in uid; the play is
        // also reported to the server, counted once.
        assertTrue(play.getStringExtra("played").startsWith(chosen.get(1).g_url + "?userId=" + MarketAPI.getUid() + "&"));
        waitFor(() -> server.requests("play") == plays + 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chosenGameOpensLoginWhenLoggedOut() throws Exception {
        Intent intent = tabIntent("1");
        ArrayList<GameInfo> chosen = (ArrayList<GameInfo>) intent.getSerializableExtra("chosen");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.findViewById(R.id.ll_item_1).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A logged-out tap hands the tapped game's id to LoginActivity as gid, so the login can
        // open that game.
        assertEquals(chosen.get(0).gameId, login.getStringExtra("gid"));
    }

    @Test
    public void scrollingToTheBottomPagesTheTopListUntilAnEmptyPage() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, tabIntent("1")).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.list_view);
        MyScrollView scroll = (MyScrollView) main.findViewById(R.id.my_sv);
        assertEquals(10, list.getAdapter().getCount());
        int pages = server.requests("topGames");
        scroll.scrollTo(0, 10);
        // A short scroll to 10 must not leave a load in progress.
        assertTrue(main.isLoadOver());
        for (final int rows : new int[] {20, 25}) {
            // Scrolling back to 0 first makes each jump to 1000000 a real position change, since
            // View.scrollTo does nothing when the position is unchanged.
            scroll.scrollTo(0, 0);
            scroll.scrollTo(0, 1000000);
            // Pages load 10, 10 and then 5 rows, giving totals of 20 and 25.
            waitFor(() -> list.getAdapter().getCount() == rows && main.isLoadOver());
        }
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 1000000);
        // The third jump to the bottom brings an empty page and sets isEnd: three page requests in
        // all, and the list stays at 25.
        waitFor(() -> main.isEnd());
        assertEquals(pages + 3, server.requests("topGames"));
        assertEquals(25, list.getAdapter().getCount());
    }

    @Test
    public void playedStripRefreshesOnReturn() throws Exception {
        register("secret1");
        Intent intent = tabIntent("1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final MainActivity main = controller.get();
        // The newly registered user has played nothing, so the strip starts hidden.
        assertEquals(View.GONE, main.findViewById(R.id.ll_played).getVisibility());

        request(l -> MarketAPI.play(app(), l, "1019"));
        // The play is recorded through MarketAPI directly, and cycling from pause back to resume
        // makes the screen load the played list again.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> main.findViewById(R.id.ll_played).getVisibility() == View.VISIBLE);
        final ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.horizontal_list_view)).getChildAt(0);
        assertEquals(1, row.getChildCount());
        assertEquals("水果忍者", ((TextView) row.getChildAt(0).findViewById(R.id.text_list_item)).getText().toString());

        request(l -> MarketAPI.play(app(), l, "1003"));
        controller.pause().stop().restart().start().resume();
        // After a second game is played, the row holds two items, with the latest one, 1003,
        // first.
        waitFor(() -> row.getChildCount() == 2);
        assertEquals("消灭星星", ((TextView) row.getChildAt(0).findViewById(R.id.text_list_item)).getText().toString());
    }

    /** Serves a new version with the given download path, opens the home tab and taps "update". */
    private static MainActivity update(String downloadPath, Callable<Boolean> done) throws Exception {
        // Edits the served version entry to v_num 2, v_puss 1 and the given path. The finally
        // block restores v_num 1, v_puss 0 and the default path so later tests see no update.
        JSONObject version = server.data.getJSONArray("version").getJSONObject(0);
        version.put("v_num", 2).put("v_puss", 1).put("v_down_url", downloadPath);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, tabIntent("1")).setup().get();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(prompt.isShowing());
            assertEquals("发现新版本", ((TextView) prompt.findViewById(R.id.tv_title)).getText().toString());
            // Tapping update starts the download; done decides what counts as finished.
            prompt.findViewById(R.id.tv_update).performClick();
            waitFor(done);
            return main;
        } finally {
            version.put("v_num", 1).put("v_puss", 0).put("v_down_url", "/download/app_171h5.apk");
        }
    }

    @Test
    public void newVersionPromptsAndDownloadsTheUpdate() throws Exception {
        // A one-slot array lets the lambda store the install intent it finds.
        final Intent[] install = new Intent[1];
        update("/download/app_171h5.apk", () -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
        ProgressBar bar = (ProgressBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.progressbar);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(install[0].getData().getPath().endsWith("app_171h5.apk"));
        // After the download, the progress dialog is hidden with its bar at 100, and the install
        // intent views the apk by its MIME type.
        assertEquals(100, bar.getProgress());
    }

    @Test
    public void updateThatCannotBeFetchedSaysSoAndInstallsNothing() throws Exception {
        update("/download/missing.apk", () -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A failed download hides the dialog, shows the toast and starts no install activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
