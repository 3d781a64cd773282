/*
 * Robolectric tests for the settings screen and for how Main and Timer respond to the stored
 * preferences. One test opens Settings from Main's menu and checks the keys, their order, their
 * stored defaults, and what a tap writes. The others edit the shared preferences directly and then
 * either resume or restart the activity, checking text size, panel visibility, decoder flags,
 * keep-screen-on and the wake lock, and timer times shown in UTC or local time. @After restores
 * the default time zone and closes every Main that was started.
 */
package com.drasavio.navtex;

import static com.drasavio.navtex.TestSupport.close;
import static com.drasavio.navtex.TestSupport.closeAll;
import static com.drasavio.navtex.TestSupport.prefs;
import static com.drasavio.navtex.TestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Saved at construction so that tests which change the JVM default zone can put it back.
     */
    final TimeZone zone = TimeZone.getDefault();

    @After
    public void restore() throws InterruptedException {
        TimeZone.setDefault(zone);
        closeAll();
    }

    /**
     * Converts the pixel text size back to sp by dividing by scaledDensity, so the checks do not
     * depend on the screen density.
     */
    static float sp(TextView view) {
        return view.getTextSize() / view.getResources().getDisplayMetrics().scaledDensity;
    }

    @Test
    public void screenHoldsTheReadKeysWithTheirDefaultsAndWritesThem() throws Exception {
        Main main = startMain().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.einstellungen));
        // The Settings activity is built from the intent Main fired, just as the system would
        // deliver it.
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) keys.add(screen.getPreference(i).getKey());
        assertEquals(List.of("SCREEN", "AUTOTUNE", "GRAPH", "WATERFALL", "INVERSE", "FSIZE", "TIMEZONE"), keys);
        // The fallback given in each read is the opposite of the expected value, so these pass
        // only if Settings actually stored its defaults.
        assertFalse(prefs().getBoolean("SCREEN", true));
        assertTrue(prefs().getBoolean("AUTOTUNE", false));
        assertEquals("3", prefs().getString("FSIZE", null));

        for (String key : List.of("SCREEN", "AUTOTUNE", "GRAPH", "WATERFALL", "INVERSE", "TIMEZONE")) {
            boolean before = prefs().getBoolean(key, false);
            int position = keys.indexOf(key);
            // Every preference is top level, so a row's list position equals its index in the
            // screen; a click toggles that checkbox.
            settings.getListView().performItemClick(null, position, position);
            assertEquals(key, !before, prefs().getBoolean(key, before));
            assertEquals(!before, ((CheckBoxPreference) screen.findPreference(key)).isChecked());
        }
        ListPreference size = (ListPreference) screen.findPreference("FSIZE");
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), Arrays.asList(size.getEntryValues()));
        size.setValue("5");
        assertEquals("5", prefs().getString("FSIZE", null));
    }

    @Test
    public void mainReadsItsSettingsOnReturn() throws Exception {
        ActivityController<Main> controller = startMain();
        Main main = controller.get();
        // The stored default FSIZE "3" gives 14 sp.
        assertEquals(14f, sp(main.outputView), 0.01f);
        prefs().edit().putString("FSIZE", "5").putBoolean("GRAPH", false).putBoolean("AUTOTUNE", false)
                .putBoolean("INVERSE", true).putBoolean("WATERFALL", false).commit();
        // Pausing and resuming is enough for Main to read the new values; no restart is needed.
        controller.pause().resume();
        // FSIZE "5" gives 25 sp, and FSIZE "1" gives 9 sp further down.
        assertEquals(25f, sp(main.outputView), 0.01f);
        assertEquals(View.GONE, main.oscilloscopeLayout.getVisibility());
        assertEquals(View.GONE, main.waterfallLayout.getVisibility());
        assertFalse(main.decoder.run_analyzer);
        assertFalse(main.waterfall.autoTune);
        assertTrue(main.inverseOutput);

        prefs().edit().putString("FSIZE", "1").putBoolean("WATERFALL", true).putBoolean("SCREEN", true).commit();
        close(controller);
        main = startMain().get();
        assertEquals(9f, sp(main.outputView), 0.01f);
        assertEquals(View.VISIBLE, main.waterfallLayout.getVisibility());
        // With SCREEN on, Main sets FLAG_KEEP_SCREEN_ON and holds a wake lock, which closing Main
        // releases.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        closeAll();
        assertFalse(lock.isHeld());
    }

    @Test
    public void timerReadsTimezone() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        prefs().edit().putBoolean("TIMEZONE", true).commit();
        ActivityController<Timer> controller = TimerTest.open();
        Timer timer = controller.get();
        assertEquals("Set Timers in UTC / GMT", TimerTest.label(timer, R.id.textView8));
        // Kolkata is UTC+5:30, so the same stored timer reads 08:00 in UTC and 13:30 in local
        // time.
        assertEquals("08:00 (10min)", TimerTest.label(timer, R.id.textView3));
        timer.findViewById(R.id.button3).performClick();
        // The dialog is cancelled so it is not left open before the activity pauses.
        ShadowDialog.getLatestDialog().cancel();
        controller.pause();
        prefs().edit().putBoolean("TIMEZONE", false).commit();
        controller.resume();
        assertEquals("Set Timers in local time", TimerTest.label(timer, R.id.textView8));
        assertEquals("13:30 (10min)", TimerTest.label(timer, R.id.textView3));
        timer.findViewById(R.id.button3).performClick();
        // The edit dialog is also preset in the chosen zone: hour 13 here, not 8.
        assertEquals(13, (int) ((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.timePicker1)).getHour());
    }
}
