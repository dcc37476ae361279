/*
 * Drives CenterActivity from the cached user and the version info held by MarketAPI. Each state
 * change is followed by building a new activity, which then reflects it. Covers the login and
 * register links versus the user name, logout through a confirm dialog, the version badge and
 * update dialog, and the about and help rows.
 */
package com.zenmedor.app_171h5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.zenmedor.app_171h5.AppTestBase;
import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.cache.DataCache;
import com.zenmedor.app_171h5.common.MarketAPI;
import com.zenmedor.app_171h5.common.vo.VersionInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class CenterActivityTest extends AppTestBase {

    @Test
    public void showsLinksOrTheNameAndLogoutClearsTheUser() throws Exception {
        CenterActivity center = Robolectric.buildActivity(CenterActivity.class).setup().get();
        assertEquals(View.VISIBLE, center.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.VISIBLE, center.findViewById(R.id.tv_reg).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.ll_exit).getVisibility());

        // The cached user is a "uname:...,uid:..." string; a fresh activity reads it into
        // MarketAPI and shows the name.
        new DataCache().put("user", "uname:13900000001,uid:77");
        center = Robolectric.buildActivity(CenterActivity.class).setup().get();
        assertEquals("77", MarketAPI.getUid());
        assertEquals("13900000001", ((TextView) center.findViewById(R.id.tv_login_name)).getText().toString());
        assertEquals(View.GONE, center.findViewById(R.id.tv_login).getVisibility());

        center.findViewById(R.id.ll_exit).performClick();
        // Confirming the logout dialog clears the uid and stores an empty user, and the same
        // activity switches back to the login link.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals("", MarketAPI.getUid());
        assertEquals("", new DataCache().get("user"));
        assertEquals(View.VISIBLE, center.findViewById(R.id.tv_login).getVisibility());
    }

    @Test
    public void versionCheckSaysLatestOrOffersTheUpdate() throws Exception {
        CenterActivity center = Robolectric.buildActivity(CenterActivity.class).setup().get();
        center.findViewById(R.id.ll_new_check).performClick();
        // Before any version info is set, the check dialog holds the show_isnew_app view.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.show_isnew_app));

        VersionInfo info = new VersionInfo();
        info.v_num = 2;
        info.v_title = "发现新版本";
        // Setting v_num 2 makes the next activity show the iv_newv badge, and its check shows an
        // update dialog titled with v_title.
        MarketAPI.setVersionInfo(info);
        center = Robolectric.buildActivity(CenterActivity.class).setup().get();
        assertEquals(View.VISIBLE, center.findViewById(R.id.iv_newv).getVisibility());
        center.findViewById(R.id.ll_new_check).performClick();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", ((TextView) update.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aboutAndHelpOpenTheirScreens() throws Exception {
        CenterActivity center = Robolectric.buildActivity(CenterActivity.class).setup().get();
        center.findViewById(R.id.ll_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes each intent it returns, so this read sees only the help
        // intent.
        center.findViewById(R.id.ll_help).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }
}
