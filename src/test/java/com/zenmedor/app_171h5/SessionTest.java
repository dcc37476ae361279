/*
 * Checks that a Session built with the phone-state permission denied still yields an IMEI starting
 * with "Pad_".
 */
package com.zenmedor.app_171h5;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class SessionTest extends AppTestBase {

    @Test
    public void deniedPhoneStateStillGivesTheAndroidIdFallback() throws Exception {
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // Clearing mInstance forces Session.get to build a new Session under the denied
        // permission.
        ReflectionHelpers.setStaticField(Session.class, "mInstance", null);
        final Session session = Session.get(app());
        waitFor(() -> session.getIMEI().startsWith("Pad_"));
    }
}
