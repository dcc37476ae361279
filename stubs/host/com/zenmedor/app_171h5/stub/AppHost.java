/*
 * Stand-in for the phone that hosts the app: Robolectric launches HomeTabActivity, the launcher,
 * against the API stand-in (started here on 127.0.0.1:8171), and prints what each tab's screen
 * shows. Run it with the README's start command; it is not one of the tests.
 */
package com.zenmedor.app_171h5.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenmedor.app_171h5.ui.CenterActivity;
import com.zenmedor.app_171h5.ui.HomeTabActivity;
import com.zenmedor.app_171h5.ui.MainActivity;
import com.zenmedor.app_171h5.ui.NewestActivity;
import com.zenmedor.app_171h5.ui.RankingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer("stubs/server/data.json");
        server.start(8171);
        try {
            HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
            System.out.println("== splash shown, asking the API stand-in for the home data");
            TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
            long end = System.currentTimeMillis() + 15000;
            while (shadowOf(tabs).getSpecByTag("4") == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent started = shadowOf(home).getNextStartedActivity();
            if (started != null) {
                System.out.println("== the app opened " + started.getComponent().getShortClassName());
                return;
            }
            System.out.println("== tabs:");
            for (String tag : new String[] {"1", "2", "3", "4"}) {
                print(shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView(), "  ");
            }
            show("首页", Robolectric.buildActivity(MainActivity.class, tabIntent(tabs, "1")).setup().get());
            show("最新", Robolectric.buildActivity(NewestActivity.class, tabIntent(tabs, "2")).setup().get());
            show("排行", Robolectric.buildActivity(RankingActivity.class, tabIntent(tabs, "3")).setup().get());
            show("我的", Robolectric.buildActivity(CenterActivity.class, tabIntent(tabs, "4")).setup().get());
        } finally {
            server.stop();
        }
    }

    private static Intent tabIntent(TabHost tabs, String tag) {
        return shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
    }

    private static void show(String tab, Activity activity) {
        System.out.println("== tab " + tab + " (" + activity.getClass().getSimpleName() + "):");
        print(activity.getWindow().getDecorView(), "  ");
    }

    /** Prints the text of every visible TextView, and each row of a list or grid. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println(indent + "- row " + (i + 1) + ":");
                print(list.getAdapter().getView(i, null, list), indent + "    ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
