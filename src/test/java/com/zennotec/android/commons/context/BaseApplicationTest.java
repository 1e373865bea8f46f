/*
 * Robolectric tests of the application class: the init register, the crash handler that restarts
 * the app, and the trace log written on activity resume and pause. The application under test is
 * the one Robolectric builds, cast to BaseApplication.
 */
package com.zennotec.android.commons.context;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {
    /**
     * Bare subclass so that a BaseActivity can be built and driven through its lifecycle.
     */
    public static class Screen extends BaseActivity {}

    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

    @Test
    public void initRegisterRunsLateInitsAtOnceAndAllAtStart() {
        List<Context> seen = new ArrayList<>();
        ApplicationInitRegister.INSTANCE.register(seen::add);
        // Registering after the app exists runs the init at once. onCreate then runs every
        // registered init again, with the application context.
        assertEquals(1, seen.size());
        app.onCreate();
        assertEquals(2, seen.size());
        assertSame(app.getApplicationContext(), seen.get(1));
    }

    @Test
    public void uncaughtExceptionSchedulesLauncherRestart() {
        Activity open = Robolectric.buildActivity(Screen.class).setup().get();
        List<Throwable> passedOn = new ArrayList<>();
        app.systemDefaultUncaughtExceptionHandler = (t, e) -> passedOn.add(e);
        app.uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
        // The previous default handler is not called. Instead the open activity is finished, an
        // alarm is set to start the launcher component named below, the restart time is stored and
        // the process is killed.
        assertEquals(Collections.emptyList(), passedOn);
        assertTrue(open.isFinishing());
        ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals("cn.com.dalvefen.chameleon",
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(app.getSharedPreferences().contains(BaseApplication.PREF_KEY_UNCAUGHT_RESTART_TIMEMILLIS));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void activityResumeAndPauseWriteTraceLines() {
        ShadowLog.clear();
        Robolectric.buildActivity(Screen.class).setup().pause();
        List<String> lines = new ArrayList<>();
        ShadowLog.getLogsForTag("Trace").forEach(l -> lines.add(l.msg));
        assertEquals(Arrays.asList("resume " + Screen.class.getName(), "pause " + Screen.class.getName()), lines);
    }
}
