/*
 * Robolectric tests for the Timer screen and for the alarms it drives. Timer is always opened
 * through Main's Timer button; set and label drive the time-picker dialog and read the summary
 * lines. Times are stored in the TIMERn, DURATIONn and TIMERACTIVEn preferences. Closing Main
 * schedules daily alarms for active timers. An alarm fires TimerBroadcastReceiver, which starts
 * Main with an id extra, and Main then stops itself after that timer's duration unless the launch
 * came from history. @After restores the time zone and closes every Main.
 */
package com.drasavio.navtex;

import static com.drasavio.navtex.TestSupport.close;
import static com.drasavio.navtex.TestSupport.closeAll;
import static com.drasavio.navtex.TestSupport.openFromMain;
import static com.drasavio.navtex.TestSupport.prefs;
import static com.drasavio.navtex.TestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    /**
     * One minute in milliseconds, the unit used for alarm times and offsets.
     */
    static final long MINUTE = 60 * 1000;
    final TimeZone zone = TimeZone.getDefault();
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restore() throws InterruptedException {
        TimeZone.setDefault(zone);
        closeAll();
    }

    /** Opens Timer with Main's Timer button, as a user does. */
    static ActivityController<Timer> open() throws Exception {
        return openFromMain(Timer.class, main -> main.timerButton);
    }

    static void set(Timer timer, int button, int hour, int minute, int duration) {
        timer.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timePicker1);
        picker.setHour(hour);
        picker.setMinute(minute);
        ((EditText) dialog.findViewById(R.id.editText1)).setText(String.valueOf(duration));
        dialog.findViewById(R.id.okButton).performClick();
        // OK closes the dialog only when the entry is accepted; the empty-duration case below
        // relies on this.
        assertFalse(dialog.isShowing());
    }

    static String label(Timer timer, int id) {
        return ((TextView) timer.findViewById(id)).getText().toString();
    }

    @Test
    public void showsDefaultTimesInLocalTime() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Timer timer = open().get();
        assertEquals("Set Timers in local time", label(timer, R.id.textView8));
        // In Kolkata (UTC+5:30) the default times show as 05:30 and 13:30, that is 00:00 and 08:00
        // UTC.
        assertEquals("05:30 (10min)", label(timer, R.id.textView1));
        assertEquals("13:30 (10min)", label(timer, R.id.textView3));
        assertEquals("05:30 (10min)", label(timer, R.id.textView7));
    }

    @Test
    public void setStoresTimeAndDuration() throws Exception {
        Timer timer = open().get();
        set(timer, R.id.button3, 7, 30, 25);
        set(timer, R.id.button5, 22, 15, 40);
        assertEquals("07:30 (25min)", label(timer, R.id.textView3));
        assertEquals("22:15 (40min)", label(timer, R.id.textView5));
        Calendar stored = Calendar.getInstance();
        // The stored value is epoch milliseconds; the hour and minute are read back in the default
        // zone.
        stored.setTimeInMillis(prefs().getLong("TIMER3", 0));
        assertEquals(7, stored.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, stored.get(Calendar.MINUTE));
        assertEquals(25, prefs().getInt("DURATION3", 0));
        assertEquals(40, prefs().getInt("DURATION5", 0));

        timer.findViewById(R.id.button3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText("");
        dialog.findViewById(R.id.okButton).performClick();
        // An empty duration is refused: the dialog stays open and the label keeps 25 minutes.
        assertTrue(dialog.isShowing());
        assertEquals("07:30 (25min)", label(timer, R.id.textView3));
    }

    @Test
    public void activeBoxesAreKeptOnLeaving() throws Exception {
        ActivityController<Timer> controller = open();
        controller.get().activeCheck3.performClick();
        controller.get().activeCheck5.performClick();
        // A full pause, stop and destroy, so the boxes must survive destruction and not just a
        // pause.
        controller.pause().stop().destroy();

        Timer timer = open().get();
        assertTrue(timer.activeCheck3.isChecked());
        assertTrue(timer.activeCheck5.isChecked());
        assertFalse(timer.activeCheck1.isChecked());
        assertFalse(timer.activeCheck4.isChecked());
    }

    @Test
    public void closingMainArmsTimersWhoseAlarmStartsAndStopsMain() throws Exception {
        long now = System.currentTimeMillis();
        // Timer 3 is an hour ahead and timer 5 an hour behind, so each branch of the next-trigger
        // rule is tested once.
        prefs().edit().putBoolean("TIMERACTIVE3", true).putLong("TIMER3", now + 60 * MINUTE).putInt("DURATION3", 25)
                .putBoolean("TIMERACTIVE5", true).putLong("TIMER5", now - 60 * MINUTE).commit();
        close(startMain());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<Integer> codes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            codes.add(shadowOf(alarm.operation).getRequestCode());
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // Assumes the alarms are listed as timer 3, then timer 5; the time is truncated to the
            // whole minute.
            long saved = prefs().getLong(codes.size() == 1 ? "TIMER3" : "TIMER5", 0) / MINUTE * MINUTE;
            // A time already past moves to the next day, e.g. a timer set for 09:00:30 at 10:00:30
            // now fires at 09:00 tomorrow.
            long next = saved > now ? saved : saved + 24 * 60 * MINUTE;
            assertEquals(next, alarm.getTriggerAtMs(), 0);
        }
        // Only the two active timers are armed, with request codes 2628 and 2631.
        assertEquals(List.of(2628, 2631), codes);

        Intent fired = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        // Firing the saved intent by hand must start Main carrying the alarm's request code as id.
        new TimerBroadcastReceiver().onReceive(app, fired);
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), start.getComponent().getClassName());
        assertEquals(2628, start.getIntExtra("id", 0));

        ActivityController<Main> timed = startMain(start);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Starting Main from the alarm cancels every scheduled alarm.
            assertTrue(shadowOf(alarm.operation).isCanceled());
        }
        // DURATION3 is 25, so Main must still be running at 24 minutes and finishing by 26.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(24));
        assertFalse(timed.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(timed.get().isFinishing());
        close(timed);
    }

    ActivityController<Main> launch(int id, int flags) {
        Intent intent = new Intent(app, Main.class).putExtra("id", id).addFlags(flags);
        return startMain(intent);
    }

    @Test
    public void launchIdPicksItsTimersDuration() throws Exception {
        prefs().edit().putInt("DURATION3", 50).putInt("DURATION4", 3).commit();
        ActivityController<Main> fourth = launch(2630, 0);
        // Id 2630 uses DURATION4 = 3, so Main finishes within 4 minutes, while 2629 does not stop
        // within an hour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(fourth.get().isFinishing());
        close(fourth);

        ActivityController<Main> unknown = launch(2629, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        assertFalse(unknown.get().isFinishing());
        close(unknown);
    }

    @Test
    public void launchFromHistoryArmsNoAutoStop() throws Exception {
        // The same id as timer 3, but a launch from the recent-apps history sets no stop, so Main
        // runs beyond 30 minutes.
        ActivityController<Main> main = launch(2628, Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertFalse(main.get().isFinishing());
        close(main);
    }
}
