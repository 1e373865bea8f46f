/*
 * Tests the caller-identification service. When a number from the stored directory rings or is
 * dialled, the service adds a window through the WindowManager showing that person's name, number
 * and department, and removes it when the call goes idle. setUp resets the static DB helper, seeds
 * one person and creates the service. Incoming calls are simulated through the shadow
 * TelephonyManager and outgoing ones by broadcast.
 */
package com.selnotro.chameleon.tools;

import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.dalvefen.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CoCallServiceTest {
    /**
     * The text shown builds for the seeded person: name, number, then court and department joined
     * by a hyphen.
     */
    static final String SHOWN = "张三 13800000001 中院-立案庭";
    final Context app = RuntimeEnvironment.getApplication();
    CoCallService service;
    ServiceController<CoCallService> controller;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(DaoS.class, "dbHelper", null); // static, from an earlier test
        DaoS dao = new DaoS(app);
        dao.delZy(); // creates the tables through DBHelper; insertZy alone would not
        dao.insertZy(new FyInfoBean("13800000001", "张三", "z1", "b1", "立案庭", "f1", "中院"), app);
        controller = Robolectric.buildService(CoCallService.class).create();
        service = controller.get();
    }

    /**
     * Sets the call state through the shadow, which reports it to the listener the service
     * registered.
     */
    void call(int state, String number) {
        shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
    }

    List<View> windows() {
        // The views currently added to the window manager, that is, the caller windows.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Name, number and department of the one caller window. */
    String shown() {
        assertEquals(1, windows().size());
        View w = windows().get(0);
        return ((TextView) w.findViewById(R.id.xmtv)).getText() + " " + ((TextView) w.findViewById(R.id.dhtv)).getText()
                + " " + ((TextView) w.findViewById(R.id.bmtv)).getText();
    }

    @Test
    public void ringingFromKnownNumberShowsCallerUntilIdle() {
        call(CALL_STATE_RINGING, "13800000001");
        assertEquals(SHOWN, shown());
        call(CALL_STATE_RINGING, "13800000001"); // a second ring replaces the window
        assertEquals(SHOWN, shown());
        call(CALL_STATE_IDLE, null);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void destroyedServiceNoLongerShowsCallers() {
        // After destroy, neither call-state changes nor outgoing-call broadcasts may add a window.
        controller.destroy();
        call(CALL_STATE_RINGING, "13800000001");
        app.sendBroadcast(new Intent("android.intent.action.NEW_OUTGOING_CALL")
                .putExtra("android.intent.extra.PHONE_NUMBER", "13800000001"));
        // Broadcasts are delivered on the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void ringingFromUnknownOrEmptyNumberShowsNothing() {
        // Neither an unknown number nor an empty one shows a window.
        call(CALL_STATE_RINGING, "13900000000");
        call(CALL_STATE_RINGING, "");
        assertTrue(windows().isEmpty());
    }

    @Test
    public void dialedKnownNumberStaysThroughFirstIdleOnly() {
        app.sendBroadcast(new Intent("android.intent.action.NEW_OUTGOING_CALL")
                .putExtra("android.intent.extra.PHONE_NUMBER", "13800000001"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SHOWN, shown());
        // For a dialled call the first idle keeps the window, and only the second removes it.
        call(CALL_STATE_IDLE, null);
        assertEquals(SHOWN, shown());
        call(CALL_STATE_IDLE, null);
        assertTrue(windows().isEmpty());
    }
}
