/*
 * Checks the reminder screen that an alarm opens. It is launched with content, ringtone url,
 * vibrate flag and meeting time extras, and it shows the text and the formatted time, plays the
 * ringtone, vibrates if asked to, and closes on OK or Back. Every test goes through open, which
 * hooks the shadow media player so that created players are collected, and keeps the activity
 * controller so that later lifecycle steps can be driven. The lock-screen test uses that
 * controller to pause, stop and destroy the activity, and then checks that the keyguard lock is
 * enabled again.
 */
package cn.com.dalvefen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ClockTipsTest {
    /**
     * Filled by the create listener in open, in creation order, so players.get(0) is the first
     * player the activity made; a second open within one test appends to it.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /**
     * Holds the controller from the latest open; a second open replaces it.
     */
    private ActivityController<ClockTips> controller;

    /**
     * Both hooks are installed before setup because the activity creates and starts its player
     * during setup. The provider gives every source a 1000 ms media info so that the shadow player
     * can prepare it.
     */
    private ClockTips open(String vibrate, long meeting) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // meetingtime is passed as a decimal string of epoch milliseconds built with "" + meeting,
        // and vibrate is the string "true" or "false", not a boolean extra.
        Intent i = new Intent().putExtra("content", "Hearing").putExtra("url", "file:///r.ogg")
                .putExtra("vibrate", vibrate).putExtra("meetingtime", "" + meeting);
        // setup runs create, start and resume, so the reminder is already showing and playing when
        // open returns.
        controller = Robolectric.buildActivity(ClockTips.class, i).setup();
        return controller.get();
    }

    private String text(ClockTips tips, int id) {
        return ((TextView) tips.findViewById(id)).getText().toString();
    }

    @Test
    public void showsReminderPlaysAndVibratesUntilOk() throws Exception {
        // The time is parsed in the default time zone and must come back formatted the same way,
        // so the round trip gives the same string in any zone.
        long meeting = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-06 14:30:00").getTime();
        ClockTips tips = open("true", meeting);
        ShadowVibrator vibrator = shadowOf(tips.getSystemService(Vibrator.class));
        assertEquals("Hearing", text(tips, R.id.meettv));
        assertEquals("2024-05-06 14:30:00", text(tips, R.id.altv));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertTrue(vibrator.isVibrating());
        // This is the exact pattern array the activity hands to the vibrator.
        assertArrayEquals(new long[] {4000, 1000, 4000, 1000}, vibrator.getPattern());

        // OK must stop the player, cancel the vibration and finish the activity.
        tips.findViewById(R.id.btn_ok).performClick();
        assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(0).getState());
        assertFalse(vibrator.isVibrating());
        assertTrue(tips.isFinishing());
    }

    @Test
    public void withoutVibrationOkAndBackClose() {
        // A meeting time of 60000 ms is one minute after the epoch; this test never checks it.
        ClockTips tips = open("false", 60000);
        assertFalse(shadowOf(tips.getSystemService(Vibrator.class)).isVibrating());
        tips.findViewById(R.id.btn_ok).performClick();
        assertTrue(tips.isFinishing());

        // Reopening builds a fresh activity. Back must be consumed, with onKeyDown returning true,
        // and must finish it.
        tips = open("false", 60000);
        assertTrue(tips.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(tips.isFinishing());
    }

    @Test
    public void lockScreenIsBackOnceTheAlertCloses() {
        // The activity now sees inKeyguardRestrictedInputMode as true, which makes it disable the
        // keyguard.
        KeyguardManager keyguard = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setinRestrictedInputMode(true);
        // This relies on newKeyguardLock handing out the same lock the activity gets, so this
        // shadow shows whether the activity has disabled or re-enabled it.
        ShadowKeyguardManager.ShadowKeyguardLock lock = shadowOf(keyguard.newKeyguardLock("test"));
        open("false", 60000).findViewById(R.id.btn_ok).performClick();
        // Finishing alone leaves the lock disabled; it is enabled again by the time the activity
        // has been paused, stopped and destroyed.
        assertFalse(lock.isEnabled());
        controller.pause().stop().destroy();
        assertTrue(lock.isEnabled());
    }
}
