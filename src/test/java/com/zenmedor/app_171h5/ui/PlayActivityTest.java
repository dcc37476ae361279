/*
 * Tests PlayActivity, which loads a game URL into a WebView: the signed user query on that URL,
 * the loading bar, how the pay-centre link and other links are routed, and the reload after a load
 * error together with the offline cache mode. PayActivityTest reuses playAsNewUser and payLink.
 */
package com.zenmedor.app_171h5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zenmedor.app_171h5.AppTestBase;
import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.common.MarketAPI;
import com.zenmedor.app_171h5.common.util.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlayActivityTest extends AppTestBase {

    /** Plays the third chosen game from the home tab as a logged-in user and opens the PlayActivity it starts. */
    static PlayActivity playAsNewUser() throws Exception {
        // register leaves a fresh user logged in, so the game URL carries a uid and a name.
        register("secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tabIntent("1")).setup().get();
        // Clicking the third chosen game starts a PlayActivity, and its intent is used unchanged.
        main.findViewById(R.id.ll_item_3).performClick();
        return Robolectric.buildActivity(PlayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The pay centre link of the stand-in's page for the game the activity loaded. */
    static String payLink(PlayActivity play) throws Exception {
        String url = shadowOf((WebView) play.findViewById(R.id.webView1)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // page.
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
            assertTrue(link.find());
            // The first href on the page is the pay link; "&amp;" in the HTML attribute becomes a
            // plain "&" before use.
            return link.group(1).replace("&amp;", "&");
        }
    }

    @Test
    public void gameLoadsWithTheUsersQueryAndTheLoadingBarFollowsProgress() throws Exception {
        PlayActivity play = playAsNewUser();
        WebView web = (WebView) play.findViewById(R.id.webView1);
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("127.0.0.1", loaded.getHost());
        assertEquals(MarketAPI.getUid(), loaded.getQueryParameter("userId"));
        assertEquals(MarketAPI.getUname(), loaded.getQueryParameter("userName"));
        // While online, the web view keeps the default cache mode.
        assertEquals(WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode());
        String time = loaded.getQueryParameter("time");
        // time is in seconds, and sign is the MD5 of uid, time and the play key joined together,
        // as Utils.PlayUrl builds it.
        assertEquals(Utils.getMD5(MarketAPI.getUid() + time + MarketAPI.getPlayKey()), loaded.getQueryParameter("sign"));

        // Calls the chrome client directly: below 100 the loading strip is visible and the bar
        // shows the percent.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, play.findViewById(R.id.ll_play_loading).getVisibility());
        assertEquals(40, ((ProgressBar) play.findViewById(R.id.progressbar)).getProgress());
        // At 100 the loading strip is hidden.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, play.findViewById(R.id.ll_play_loading).getVisibility());
    }

    @Test
    public void payCentreLinkOpensPayWithItsFieldsAndOtherLinksStayInside() throws Exception {
        PlayActivity play = playAsNewUser();
        WebView web = (WebView) play.findViewById(R.id.webView1);
        String gameUrl = shadowOf(web).getLastLoadedUrl();
        String link = payLink(play);
        // Returns true, so the pay link is taken over instead of being loaded, and its fields
        // become PayActivity extras.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent pay = shadowOf(play).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("60钻石", pay.getStringExtra("goodsName"));
        assertEquals("6", pay.getStringExtra("money"));
        assertEquals(MarketAPI.getUid(), pay.getStringExtra("userId"));
        assertEquals(gameUrl, pay.getStringExtra("gameUrl"));
        assertTrue(pay.getStringExtra("egretOrderId").startsWith("EO"));

        // Any other link loads in the same web view and becomes the last loaded URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8171/news/1.html");
        assertEquals("http://127.0.0.1:8171/news/1.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void failedLoadRestartsOnceAndOfflinePrefersTheCache() throws Exception {
        PlayActivity play = playAsNewUser();
        WebView web = (WebView) play.findViewById(R.id.webView1);
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP; on it the activity starts itself again
        // with the same played URL.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
        Intent again = shadowOf(play).getNextStartedActivity();
        assertEquals(play.getIntent().getStringExtra("played"), again.getStringExtra("played"));

        // With no active network, Utils.isNetworkAvailable returns false.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PlayActivity second = Robolectric.buildActivity(PlayActivity.class, again).setup().get();
        web = (WebView) second.findViewById(R.id.webView1);
        // Offline, the page is read from the cache when it can be.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, web.getSettings().getCacheMode());
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
        // A second error, in the activity that the restart started, starts nothing more.
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
