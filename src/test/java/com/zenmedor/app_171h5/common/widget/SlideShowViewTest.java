/*
 * Opens the first home tab and checks its banner slideshow. Three banners give three indicator
 * dots with opaque, distinct colours. Automatic advance moves the focused dot, and banner clicks
 * start either a web view intent or the login screen with a game id.
 */
package com.zenmedor.app_171h5.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.View;

import com.zenmedor.app_171h5.AppTestBase;
import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.ui.LoginActivity;
import com.zenmedor.app_171h5.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SlideShowViewTest extends AppTestBase {

    @Test
    public void bannersShowWithOneDotEachAdvanceAndOpenTheirTargets() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tabIntent("1")).setup().get();
        final SlideShowView slides = (SlideShowView) main.findViewById(R.id.slideShowView);
        FlowIndicator dots = (FlowIndicator) main.findViewById(R.id.flowIndicator);
        assertEquals(3, dots.getCount());
        assertEquals(3, slides.mCount);
        assertEquals(0xff, Color.alpha(dots.mNormalColor));
        assertEquals(0xff, Color.alpha(dots.mFocusColor));
        assertTrue(dots.mFocusColor != dots.mNormalColor);

        // Advancing to item 1 must also move the indicator's focus to dot 1.
        waitFor(() -> slides.getCurrentItem() == 1);
        assertEquals(1, dots.mFocus);

        // The stock browser the link names is not installed; another browser is.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checkActivities on, Robolectric's startActivity throws when no activity resolves
        // the intent, so the link intent is recorded only if it can reach the registered browser.
        shadowOf(app()).checkActivities(true);
        ((View) slides.mAdapter.instantiateItem(slides, 3)).performClick();
        // Positions 3 and 4 are past the three banners yet still yield clickable views; position 3
        // opens the news link.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1:8171/news/1.html", link.getDataString());

        ((View) slides.mAdapter.instantiateItem(slides, 4)).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        // Position 4's banner opens LoginActivity with gid 1010.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("1010", login.getStringExtra("gid"));
        slides.stopPlay();
    }
}
