/*
 * Shared helpers for the Robolectric tests. Main activities are started through startMain, which
 * records them, and closed through close or closeAll, which also waits for their receiver threads.
 * idleUntil and settle let work posted by background threads run on the main looper. Microphone
 * stands in for the AudioRecord input, playing a prepared sample array so that decoding tests are
 * repeatable. read and the other helpers mirror what the app's Record, Share and long-press
 * actions produce.
 */
package com.drasavio.navtex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/** Test helpers: start and close Main as Android does, wait on the main looper, feed the microphone. */
final class TestSupport {
    private TestSupport() {}

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Every Main started through startMain goes here so that closeAll can shut it down after a
     * test.
     */
    private static final List<ActivityController<Main>> started = new ArrayList<>();

    static ActivityController<Main> startMain(Intent intent) {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent).setup();
        started.add(controller);
        return controller;
    }

    static ActivityController<Main> startMain() {
        return startMain(new Intent(RuntimeEnvironment.getApplication(), Main.class));
    }

    /** Opens a screen as a user does, with a tap on one of Main's buttons; Main then closes. */
    static <T extends Activity> ActivityController<T> openFromMain(Class<T> screen, Function<Main, View> button)
            throws InterruptedException {
        ActivityController<Main> main = startMain();
        button.apply(main.get()).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Main is closed before the new screen is built, so the screen runs without a live Main
        // behind it.
        close(main);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Reads a file in the format the Record button writes: big-endian 16-bit samples. */
    static short[] read(File file) throws IOException {
        // Two bytes per sample; a trailing odd byte is ignored.
        short[] samples = new short[(int) (file.length() / 2)];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            for (int i = 0; i < samples.length; i++) samples[i] = in.readShort();
        }
        return samples;
    }

    /** Destroys Main and waits for its ReceiverThread to stop. */
    static void close(ActivityController<Main> controller) throws InterruptedException {
        // Skipped when Main is already destroyed, so calling close and then closeAll on the same
        // controller is harmless.
        if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Waits at most 10 s for each receiver thread belonging to this Main, so later tests
            // do not share a running decoder.
            if (t instanceof ReceiverThread && ((ReceiverThread) t).mainActivity == controller.get()) t.join(10_000);
        }
    }

    /** Closes every Main the test started; for @After. */
    static void closeAll() throws InterruptedException {
        for (ActivityController<Main> controller : started) close(controller);
        started.clear();
    }

    /** Runs the main looper until condition holds, failing after 30 s. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before the first sleep, so one that already holds returns at
        // once.
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            // Runs whatever background threads have posted to the main thread since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the receiver run a little, then runs what it posted. */
    static void settle() throws InterruptedException {
        // The 300 ms is a fixed wait, not a condition; results that need longer should use
        // idleUntil.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks that the activity sent text out with ACTION_SEND, as Share does. */
    static void assertSent(Activity activity, String text) {
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Builds a view's context menu as Android does on a long press. */
    static ContextMenuBuilder contextMenu(Activity activity, View view, ContextMenu.ContextMenuInfo info) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        menu.setCurrentMenuInfo(info);
        activity.onCreateContextMenu(menu, view, info);
        return menu;
    }

    /**
     * A microphone that stays silent until open(), then plays audio once, a 256-sample block a
     * millisecond (32 times real time). The audio starts on a read whose count is a multiple of 20,
     * so the decoder's bit clock meets it at the same phase in every run.
     */
    static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Played once from the start; afterwards every read returns zeros.
         */
        private final short[] audio;
        private volatile boolean open;
        private volatile boolean playing;
        /**
         * volatile because the receiver thread advances it while the test thread polls used().
         */
        volatile int position;
        /**
         * Touched only from the reading thread.
         */
        private int reads;

        Microphone(short[] audio) {
            this.audio = audio;
            // Becomes the source for all shadowed AudioRecord reads; building a new Microphone
            // replaces the previous one.
            ShadowAudioRecord.setSource(this);
        }

        void open() { open = true; }

        boolean used() { return position >= audio.length; }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            // Playback latches on at the first read whose count is a multiple of 20 after open(),
            // and never stops.
            playing |= reads++ % 20 == 0 && open;
            for (int i = 0; i < size; i++) {
                data[offset + i] = playing && position < audio.length ? audio[position++] : 0;
            }
            try {
                // One millisecond per call: with 256-sample reads that is 256000 samples/s, 32
                // times the 8000 Hz rate. On interrupt the flag is restored and the read still
                // returns.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }
}
