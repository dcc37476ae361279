/*
 * Starts HomeTabActivity against the test server and checks what its start-up builds: the user
 * parsed from the cached "uname:...,uid:..." string, a splash dialog, and four tabs whose content
 * intents carry the lists fetched for each. Tabs appear asynchronously, so each test waits for tag
 * "4" before reading them. Also covers a requested start tab, an empty cached name, and the error
 * screen shown when the server is down, whose retry starts the home screen again.
 */
package com.zenmedor.app_171h5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TabHost;

import com.zenmedor.app_171h5.AppTestBase;
import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.cache.DataCache;
import com.zenmedor.app_171h5.common.MarketAPI;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class HomeTabActivityTest extends AppTestBase {

    @Test
    public void startLoadsHomeDataIntoFourTabsAndClosesSplash() throws Exception {
        new DataCache().put("user", "uname:13800000000,uid:42");
        final HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // The splash is the latest dialog and is already showing when setup returns; the last wait
        // checks that it closes later.
        final Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertEquals("42", MarketAPI.getUid());
        assertEquals("13800000000", MarketAPI.getUname());
        assertEquals("171", MarketAPI.getChannel_id());

        final TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        waitFor(() -> shadowOf(tabs).getSpecByTag("4") != null);
        Intent main = tabIntent(tabs, "1");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(((ArrayList<?>) main.getSerializableExtra("chosen")).size() >= 4);
        // Tab 1 carries four lists: at least 4 chosen games, 10 top games, a non-empty banner list
        // and a played entry.
        assertEquals(10, ((ArrayList<?>) main.getSerializableExtra("top")).size());
        assertFalse(((ArrayList<?>) main.getSerializableExtra("banner")).isEmpty());
        assertNotNull(main.getSerializableExtra("played"));
        assertEquals(10, ((ArrayList<?>) tabIntent(tabs, "2")
                .getSerializableExtra("new")).size());
        assertEquals(10, ((ArrayList<?>) tabIntent(tabs, "3")
                .getSerializableExtra("ranking")).size());
        assertEquals(CenterActivity.class.getName(),
                tabIntent(tabs, "4").getComponent().getClassName());
        waitFor(() -> !splash.isShowing());
    }

    @Test
    public void cachedUserWithAnEmptyNameStartsAndShowsTheCentre() throws Exception {
        // An empty name before the comma still leaves uid 10007 parsed.
        new DataCache().put("user", "uname:,uid:10007");
        Robolectric.buildActivity(HomeTabActivity.class).setup();
        assertEquals("10007", MarketAPI.getUid());
        assertEquals("", MarketAPI.getUname());
        MarketAPI.setUid("");
        // Clearing the uid first shows that CenterActivity reads it back from the cache on its
        // own.
        Robolectric.buildActivity(CenterActivity.class).setup();
        assertEquals("10007", MarketAPI.getUid());
    }

    @Test
    public void startAskingForATabShowsItOnceTheTabsAreBuilt() throws Exception {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class,
                new Intent(app(), HomeTabActivity.class).putExtra("tab", 4)).setup().get();
        final TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        waitFor(() -> shadowOf(tabs).getSpecByTag("4") != null);
        assertEquals("4", tabs.getCurrentTabTag());
    }

    /**
     * Reads the content intent behind a tab tag; the tag must already exist, which is why callers
     * wait for tag "4" first.
     */
    static Intent tabIntent(TabHost tabs, String tag) {
        return shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
    }

    @Test
    public void startWithServerDownShowsErrorScreenWhoseRetryStartsAgain() throws Exception {
        server.stop();
        ActivityController<HomeTabActivity> controller;
        Intent error;
        try {
            controller = Robolectric.buildActivity(HomeTabActivity.class).setup();
            Dialog splash = ShadowDialog.getLatestDialog();
            error = nextStarted(controller.get());
            assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
            // With no server, start-up goes to ErrorActivity and dismisses the splash.
            assertFalse(splash.isShowing());
        } finally {
            // Restarted on 8171, the port the expected URLs use, so the retry and later tests
            // reach it.
            server.start(8171);
        }
        ErrorActivity errorScreen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        errorScreen.findViewById(R.id.ll_back).performClick();
        assertTrue(errorScreen.isFinishing());
        Intent retry = nextStarted(errorScreen);
        // The back row finishes the error screen and starts an intent with tab -1.
        assertEquals(-1, retry.getIntExtra("tab", 0));
        // singleTask: the stopped HomeTabActivity gets the intent through onNewIntent, then resumes.
        controller.pause().stop().newIntent(retry).restart().resume();
        // Receiving the retry makes the old HomeTabActivity finish and start a new one, whose tabs
        // load now that the server is up.
        assertTrue(controller.get().isFinishing());
        HomeTabActivity again = Robolectric.buildActivity(HomeTabActivity.class, nextStarted(controller.get())).setup().get();
        final TabHost tabs = (TabHost) again.findViewById(android.R.id.tabhost);
        waitFor(() -> shadowOf(tabs).getSpecByTag("4") != null);
    }
}
