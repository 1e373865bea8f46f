/*
 * Exercises the clock plugin end to end. setClock stores a reminder row through DaoS and keeps a
 * single AlarmManager alarm, with its time also saved in shared preferences; removeClock and
 * removeALLClock keep that alarm in step with the rows. The ring actions report and pick alarm
 * ringtones, and the picker actions answer one field. An AlarmReceiver broadcast opens ClockTips
 * for the due reminder, deletes its row and schedules the next one. The static DB helper is
 * dropped around each test because every test is a new app.
 */
package com.dalvefen.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.RingtoneManager;
import android.net.Uri;
import cn.com.dalvefen.ClockTips;
import cn.com.dalvefen.chameleon;
import com.selnotro.chameleon.tools.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import testsupport.Answer;

@RunWith(RobolectricTestRunner.class)
public class ClockPluginTest {
    /**
     * t1 is one hour from now (3600000 ms), t0 is half an hour earlier and t2 half an hour later,
     * so all three lie in the future in the order t0 < t1 < t2.
     */
    private final long t1 = System.currentTimeMillis() + 3600000, t0 = t1 - 1800000, t2 = t1 + 1800000;
    private chameleon activity;
    private ClockPlugin plugin;
    private DaoS dao;
    private ShadowAlarmManager alarms;

    // DaoS keeps one static DBHelper per process; every test is a new app with a new data folder.
    @After
    public void forgetDb() {
        ReflectionHelpers.setStaticField(DaoS.class, "dbHelper", null);
    }

    @Before
    public void setUp() {
        // Called here too, because a test class run earlier may have left the helper set.
        forgetDb();
        activity = Robolectric.buildActivity(chameleon.class).setup().get();
        plugin = new ClockPlugin();
        plugin.initialize(activity, activity.appView);
        dao = new DaoS(activity);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Every action must be accepted by execute; its result arrives later through the returned
     * Answer.
     */
    private Answer run(String action, Object... args) throws JSONException {
        Answer answer = new Answer();
        assertTrue(plugin.execute(action, new JSONArray(args), answer));
        return answer;
    }

    private void setClock(long time, String content) throws JSONException {
        // The arguments are time, content, vibrate flag, ringtone url and meeting time, all as
        // strings. The meeting time is 600000 ms (ten minutes) after the alarm, so an alarm at
        // 1000 gives a meeting time of "601000".
        assertEquals("success", run("setClock", "" + time, content, "true", "file:///r.ogg", "" + (time + 600000)).await().message);
    }

    /**
     * Checks the single-alarm rule: exactly one scheduled alarm, firing at time, whose
     * PendingIntent carries SetClock.ACTION, with the same time recorded in preferences.
     */
    private void assertAlarmAt(long time) {
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(time, alarm.getTriggerAtMs());
        assertEquals(SetClock.ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
        assertEquals("" + time, MyPreferences.getAlarmTime(MyApplication.sharePref));
    }

    @Test
    public void setClockStoresReminderAndSetsTheEarliestAlarm() throws Exception {
        setClock(t1, "Hearing");
        assertEquals("Hearing", dao.getalarm("" + t1).get(0).getContent());
        assertAlarmAt(t1);
        // An earlier reminder takes over the alarm, while the later t2 leaves it at t0, even
        // though all three rows are stored.
        setClock(t0, "Earlier");
        assertAlarmAt(t0);
        setClock(t2, "Later");
        assertAlarmAt(t0);
        assertEquals(3, dao.getalarmList().size());
    }

    @Test
    public void setClockTwiceForOneTimeUpdatesTheRow() throws Exception {
        setClock(t1, "Hearing");
        // The time string keys the row, so the second call overwrites the content instead of
        // adding a row.
        setClock(t1, "Moved");
        assertEquals(1, dao.getalarmList().size());
        AlarmHistoryBean row = dao.getalarm("" + t1).get(0);
        assertEquals("Moved", row.getContent());
        assertEquals("" + t1, row.getAlarmtime());
    }

    @Test
    public void removeClockSetsTheNextOneAndRemoveAllClearsAll() throws Exception {
        setClock(t0, "A");
        setClock(t1, "B");
        // Removing the reminder that owned the alarm moves the alarm to the next one, t1.
        assertEquals("success", run("removeClock", "" + t0).await().message);
        assertTrue(dao.getalarm("" + t0).isEmpty());
        assertAlarmAt(t1);
        assertEquals("success", run("removeALLClock").await().message);
        assertTrue(dao.getalarmList().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void getRingAndOpenRingAnswerUrlAndTitle() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Uri cesium = Uri.parse("file:///alarms/Cesium.ogg");
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM, cesium);
        JSONObject ring = (JSONObject) run("getRing").await().message;
        // getRing answers the settings alias of the default alarm sound rather than the file it
        // points to, and titles it "Default (" plus the file name and ")".
        assertEquals("content://settings/system/alarm_alert", ring.getString("url"));
        assertEquals("Default (Cesium.ogg)", ring.getString("title"));

        // openRing answers only after the picker returns, so the Answer is taken before the result
        // is delivered under request code 0.
        Answer picked = run("openRing");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, started.intent.getAction());
        assertEquals(0, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, cesium));
        // A picked uri is answered as it is, with the bare file name as its title.
        ring = (JSONObject) picked.await().message;
        assertEquals(cesium.toString(), ring.getString("url"));
        assertEquals("Cesium.ogg", ring.getString("title"));
    }

    @Test
    public void datePickerAnswersYearAndTimePickerAnswersHour() throws Exception {
        // "name" opens a date picker and "names" opens a time picker, and only the year or the
        // hour is answered. Month 4 in updateDate is May, because DatePicker months count from
        // zero.
        Answer year = run("name");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2024, year.await().message);

        Answer hour = run("names");
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(9, hour.await().message);
    }

    /**
     * Fires the alarm by hand and returns the content extra of the ClockTips intent it starts,
     * which tells which reminder rang.
     */
    private String ring() {
        new AlarmReceiver().onReceive(activity.getApplication(), new Intent(SetClock.ACTION));
        return shadowOf(activity.getApplication()).getNextStartedActivity().getStringExtra("content");
    }

    @Test
    public void alarmBroadcastOpensClockTipsAndSetsTheNextReminder() throws Exception {
        setClock(t1, "Hearing");
        setClock(t2, "Later");
        // The broadcast is delivered directly with the application context, as the fired
        // PendingIntent would deliver it.
        new AlarmReceiver().onReceive(activity.getApplication(), new Intent(SetClock.ACTION));
        Intent tips = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(ClockTips.class.getName(), tips.getComponent().getClassName());
        assertEquals("Hearing", tips.getStringExtra("content"));
        assertEquals("file:///r.ogg", tips.getStringExtra("url"));
        assertEquals("true", tips.getStringExtra("vibrate"));
        assertEquals("" + (t1 + 600000), tips.getStringExtra("meetingtime"));
        // The reminder that rang (t1) is deleted and the alarm moves to the remaining one, t2.
        assertTrue(dao.getalarm("" + t1).isEmpty());
        assertAlarmAt(t2);

        // a reminder whose time has passed is set once the one ahead rings, and the chain goes on
        long past = t1 - 3 * 3600000, nextWeek = t1 + 7 * 86400000L;
        // past is three hours before t1, so two hours ago, and nextWeek is seven days after t1.
        // Setting past does not take the alarm away from t2.
        setClock(past, "Missed");
        assertAlarmAt(t2);
        assertEquals("Later", ring());
        // Once Later rings, the missed reminder gets the alarm even though its time has passed,
        // and ringing it moves the alarm on to nextWeek.
        assertAlarmAt(past);
        setClock(nextWeek, "Next week");
        assertEquals("Missed", ring());
        assertAlarmAt(nextWeek);
    }
}
