package com.zenmedor.app_171h5;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.zenmedor.app_171h5.cache.DataCache;
import com.zenmedor.app_171h5.common.ApiRequestListener;
import com.zenmedor.app_171h5.common.MarketAPI;
import com.zenmedor.app_171h5.common.vo.VersionInfo;
import com.zenmedor.app_171h5.stub.ApiServer;
import com.zenmedor.app_171h5.ui.HomeTabActivity;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against the API stand-in on 127.0.0.1:8171 (started once), with nobody logged in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiServer server;
    private static final AtomicInteger phones = new AtomicInteger();

    @Before
    public void startServerAndLogOut() throws Exception {
        if (server == null) {
            server = new ApiServer("stubs/server/data.json");
            server.start(8171);
        }
        MarketAPI.setUid("");
        MarketAPI.setUname("");
        MarketAPI.setGid("");
        MarketAPI.setG_url("");
        MarketAPI.setMshow(false);
        MarketAPI.setVersionInfo(new VersionInfo());
        MarketAPI.setChannel_id("171");
        new DataCache().delete("user");
        new DataCache().delete("uname");
    }

    /** Idles the main looper until the condition holds, for at most 30 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the next activity the application starts. */
    protected static Intent nextStarted(final Application application) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(application).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next activity the given one starts. */
    protected static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Makes one request through MarketAPI and waits for its answer (an error gives its code). */
    protected static Object request(ApiCall call) throws Exception {
        final Object[] answer = new Object[1];
        call.run(new ApiRequestListener() {
            public void onSuccess(int action, Object response) {
                answer[0] = response;
            }

            public void onError(int action, int errorCode) {
                answer[0] = errorCode;
            }
        });
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    protected interface ApiCall {
        void run(ApiRequestListener listener);
    }

    /** A phone number no test has used yet. */
    protected static String newPhone() {
        return "139" + String.format("%08d", phones.incrementAndGet());
    }

    /** Registers a new phone with the password through MarketAPI; the user is then logged in. */
    @SuppressWarnings("unchecked")
    protected static String register(String pwd) throws Exception {
        final String phone = newPhone();
        MarketAPI.setUname(phone);
        request(l -> MarketAPI.getCode(app(), l, 0));
        final String code = server.lastCode(phone);
        Map<String, String> answer = (Map<String, String>) request(l -> MarketAPI.reg(app(), l, code, pwd));
        MarketAPI.setUid(answer.get("msg"));
        return phone;
    }

    /** Starts the app and returns the intent HomeTabActivity builds for the tab with that tag. */
    protected static Intent tabIntent(String tag) throws Exception {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        final TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        waitFor(() -> shadowOf(tabs).getSpecByTag(tag) != null);
        return shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
