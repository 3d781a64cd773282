/*
 * Robolectric tests of Main from end to end. Synthetic NAVTEX audio from NavtexSignal reaches the
 * decoder either from the recording file (playback) or from TestSupport's fake microphone, and the
 * tests check the decoded text, the status and message views, stored events, tuning, the drawing
 * views, recording, state kept across restarts and audio routing. Background work is awaited with
 * TestSupport helpers such as idleUntil and settle before anything is asserted.
 */
package com.drasavio.navtex;

import static com.drasavio.navtex.TestSupport.assertSent;
import static com.drasavio.navtex.TestSupport.close;
import static com.drasavio.navtex.TestSupport.closeAll;
import static com.drasavio.navtex.TestSupport.contextMenu;
import static com.drasavio.navtex.TestSupport.idleUntil;
import static com.drasavio.navtex.TestSupport.prefs;
import static com.drasavio.navtex.TestSupport.settle;
import static com.drasavio.navtex.TestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @After
    public void closeMain() throws InterruptedException {
        closeAll();
    }

    /**
     * Two complete messages, each framed by ZCZC and NNNN with CRLF line ends.
     */
    static final String FIRST = "ZCZC FA12\r\nTEST MESSAGE ONE\r\nNNNN\r\n";
    static final String SECOND = "ZCZC GB34\r\nNAVIGATION 5 MILES\r\nNNNN\r\n";

    /**
     * Records every text the status view takes, so short-lived states such as Synchronization can
     * be checked once playback is over; it must be attached before playback starts.
     */
    static List<String> statusTexts(Main main) {
        final List<String> seen = new ArrayList<>();
        main.statusView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) { seen.add(s.toString()); }
        });
        return seen;
    }

    @Test
    public void startsWithItsViews() throws Exception {
        ActivityController<Main> controller = startMain();
        Main main = controller.get();
        assertNotNull(main.statusView);
        assertNotNull(main.messageView);
        assertNotNull(main.outputView);
        assertNotNull(main.waterfall);
        assertNotNull(main.oscilloscope);
        assertNotNull(main.recordToggle);
        assertNotNull(main.playbackToggle);
    }

    @Test
    public void playbackDecodesAndStoresBothMessages() throws Exception {
        ActivityController<Main> controller = startMain();
        Main main = controller.get();
        // The audio is written to the very file that playback reads.
        NavtexSignal.write(NavtexSignal.audio(600, 1, FIRST + SECOND), main.recordingFile);
        List<String> statuses = statusTexts(main);

        // The toggle stays checked while playing and unchecks itself at the end of the file, which
        // idleUntil waits for.
        main.playbackToggle.performClick();
        assertTrue(main.playbackToggle.isChecked());
        idleUntil(() -> !main.playbackToggle.isChecked());
        settle();

        assertEquals(FIRST + SECOND, main.outputView.getText().toString());
        // Synchronization must have appeared, and Receiving only after it.
        int sync = statuses.indexOf("Synchronization");
        assertTrue(statuses.toString(), sync >= 0 && statuses.indexOf("Receiving") > sync);
        assertEquals("Message ended", main.messageView.getText().toString());
        assertEquals(main.getColor(R.color.color10), main.messageView.getCurrentTextColor());
        assertEquals("Waiting / Error", main.statusView.getText().toString());
        assertEquals(main.getColor(R.color.color10), main.statusView.getCurrentTextColor());
        // Both messages are stored; the first row holds area F, type A and serial 12 in columns 2
        // to 4, and column 5 holds the text without ZCZC and without the final CRLF.
        Cursor rows = new EventsDatabase(main).queryEvents(1, "all", "all");
        assertEquals(2, rows.getCount());
        rows.moveToNext();
        assertEquals("F A 12", rows.getString(2) + " " + rows.getString(3) + " " + rows.getString(4));
        assertEquals("FA12\r\nTEST MESSAGE ONE\r\nNNNN", rows.getString(5));
        rows.moveToNext();
        assertEquals("G B 34", rows.getString(2) + " " + rows.getString(3) + " " + rows.getString(4));
    }

    /** Starts Main, plays audio through the microphone to its end and returns Main. */
    static Main listen(short[] audio) throws Exception {
        TestSupport.Microphone microphone = new TestSupport.Microphone(audio);
        Main main = startMain().get();
        // 600 is the frequency Main starts with, checked before any audio is played.
        assertEquals(600, main.frequency);
        microphone.open();
        idleUntil(microphone::used);
        settle();
        return main;
    }

    @Test
    public void microphoneDecodes() throws Exception {
        Main main = listen(NavtexSignal.audio(600, 1, FIRST));
        assertEquals(FIRST, main.outputView.getText().toString());
    }

    @Test
    public void autoTuneFindsTheCarrier() throws Exception {
        // The carrier is at 1000 Hz; auto-tune must land within 20 Hz, and the decoder offset and
        // the waterfall marker must follow the same value.
        Main main = listen(NavtexSignal.audio(1000, 6, FIRST));
        assertTrue("tuned to " + main.frequency, Math.abs(main.frequency - 1000) < 20);
        assertEquals(main.frequency, (int) main.decoder.offset);
        assertEquals(main.frequency, main.waterfall.getFrequency());
        assertEquals(FIRST, main.outputView.getText().toString());
    }

    @Test
    public void withoutAutoTuneTheFrequencyStays() throws Exception {
        // With auto-tune off, Main stays at 600 Hz and a 1000 Hz signal decodes to nothing.
        prefs().edit().putBoolean("AUTOTUNE", false).commit();
        Main main = listen(NavtexSignal.audio(1000, 6, FIRST));
        assertEquals(600, main.frequency);
        assertEquals("", main.outputView.getText().toString());
    }

    static boolean contains(short[] haystack, short[] needle) {
        search:
        for (int i = 0; i + needle.length <= haystack.length; i++) {
            for (int j = 0; j < needle.length; j++) if (haystack[i + j] != needle[j]) continue search;
            return true;
        }
        return false;
    }

    @Test
    public void recordWritesTheMicrophoneAndPlaysItBack() throws Exception {
        short[] audio = NavtexSignal.audio(600, 1, FIRST);
        TestSupport.Microphone microphone = new TestSupport.Microphone(audio);
        ActivityController<Main> controller = startMain();
        Main main = controller.get();
        // The recording folder is absent at first, so recording has to create it.
        assertFalse(main.recordingFile.getParentFile().exists());
        main.recordToggle.performClick();
        microphone.open();
        idleUntil(microphone::used);
        settle();
        main.recordToggle.performClick();
        // The file may hold extra samples before or after the signal; only an exact run of the
        // played samples is required.
        assertTrue(contains(TestSupport.read(main.recordingFile), audio));
        close(controller);

        Main again = startMain().get();
        // The restored output already holds FIRST, so it is cleared before playback.
        again.outputView.setText("");
        again.playbackToggle.performClick();
        idleUntil(() -> !again.playbackToggle.isChecked());
        settle();
        assertEquals(FIRST, again.outputView.getText().toString());
    }

    @Test
    public void clearShareAndKeepAcrossRestarts() throws Exception {
        ActivityController<Main> controller = startMain();
        Main main = controller.get();
        main.outputView.setText("ZCZC KEPT");
        // Setting the frequency directly, then pausing and resuming, must keep both the text and
        // 820.
        main.onFrequency(820);
        controller.pause().resume();
        assertEquals("ZCZC KEPT", main.outputView.getText().toString());
        assertEquals(820, main.frequency);
        ContextMenuBuilder menu = contextMenu(main, main.outputView, null);
        assertEquals("Share", menu.getItem(0).getTitle());
        main.onContextItemSelected(menu.getItem(0));
        assertSent(main, "ZCZC KEPT");
        close(controller);

        controller = startMain();
        Main again = controller.get();
        // Both values also survive closing Main and starting a new one.
        assertEquals("ZCZC KEPT", again.outputView.getText().toString());
        assertEquals(820, again.frequency);
        again.clearButton.performClick();
        assertEquals("", again.outputView.getText().toString());
    }

    @Test
    public void waterfallAndOscilloscopeDrawTheSignal() throws Exception {
        TestSupport.Microphone microphone = new TestSupport.Microphone(NavtexSignal.audio(600, 30, ""));
        ActivityController<Main> controller = startMain();
        Main main = controller.get();
        microphone.open();
        // Waiting for more than 4096 samples ensures the waterfall has data for a frame.
        idleUntil(() -> microphone.position > 4096);
        Waterfall waterfall = main.waterfall;
        waterfall.draw(new Canvas(Bitmap.createBitmap(waterfall.getWidth(), waterfall.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(1, waterfall.frameCount);
        int peak = 2;
        for (int i = 2; i < 640; i++) if (waterfall.spectrum[i] > waterfall.spectrum[peak]) peak = i;
        // Each bin is 3.90625 Hz wide (8000 Hz / 2048), so bins 2 to 639 cover up to 2500 Hz; the
        // peak may be either 600 Hz or 770 Hz, 170 Hz above it.
        float hz = peak * 3.90625f;
        assertTrue("peak at " + hz, Math.abs(hz - 600) < 20 || Math.abs(hz - 770) < 20);

        OSCI oscilloscope = main.oscilloscope;
        Canvas canvas = new Canvas(Bitmap.createBitmap(oscilloscope.getWidth(), oscilloscope.getHeight(), Bitmap.Config.ARGB_8888));
        oscilloscope.draw(canvas);
        // The oscilloscope is drawn twice, waiting in between until samplesCopied is false, before
        // its amplitude is read.
        idleUntil(() -> !oscilloscope.samplesCopied);
        oscilloscope.draw(canvas);
        assertTrue(oscilloscope.maxAmplitude > 1);
    }

    @Test
    public void dragOnTheWaterfallTunesWithoutAutoTune() throws Exception {
        prefs().edit().putBoolean("AUTOTUNE", false).commit();
        ActivityController<Main> controller = startMain();
        Main main = controller.get();
        Waterfall waterfall = main.waterfall;
        waterfall.draw(new Canvas(Bitmap.createBitmap(waterfall.getWidth(), waterfall.getHeight(), Bitmap.Config.ARGB_8888)));
        // The x position for 800 Hz across a width taken as 2500 Hz: for a 1000-pixel view, x =
        // 320.
        float x = waterfall.getWidth() * 800f / 2500;
        waterfall.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
        waterfall.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 50, 0));
        settle();
        // A tap with no move does not retune, so the frequency stays 600.
        assertEquals(600, main.frequency);
        // A move followed by an up tunes to within 1 Hz of 800, and Main and the decoder take the
        // new frequency asynchronously.
        waterfall.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 50, 0));
        waterfall.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 50, 0));
        int tuned = waterfall.tuneFrequency;
        assertTrue("tuned " + tuned, Math.abs(tuned - 800) <= 1);
        idleUntil(() -> main.frequency == tuned && main.decoder.offset == tuned);
    }

    @Test
    public void aMicrophoneThatFailsIsReadOncePerBlock() throws Exception {
        AtomicInteger reads = new AtomicInteger();
        // Every read fails at once, so a receiver that did not wait would loop very fast.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                reads.incrementAndGet();
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        startMain();
        reads.set(0);
        Thread.sleep(640);
        // A 256-sample block at 8000 Hz lasts 32 ms, so 640 ms allows about 20 reads; fewer than
        // 40 shows reads are paced per block.
        assertTrue(reads + " reads", reads.get() < 40);
    }

    @Test
    public void drawingThreadsStopWhenAsked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DrawingThread oscilloscope = new DrawingThread(new OSCI(context, null));
        WaterfallThread waterfall = new WaterfallThread(new Waterfall(context));
        oscilloscope.start();
        waterfall.start();
        Thread.sleep(1000);
        // Stopping runs on its own thread with a 5-second join, so a stop that hangs fails the
        // test instead of blocking it.
        Thread stopper = new Thread(() -> {
            oscilloscope.stopAndWait();
            waterfall.requestStop();
        });
        stopper.start();
        stopper.join(5000);
        assertFalse(stopper.isAlive());
    }

    @Test
    public void bluetoothRoutesAudioOverSco() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // With Bluetooth on, Main routes audio over SCO with the speakerphone on while it runs,
        // and close turns both off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<Main> controller = startMain();
        assertTrue(audio.isBluetoothScoOn());
        assertTrue(audio.isSpeakerphoneOn());
        close(controller);
        assertFalse(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());

        // With Bluetooth off, SCO is never started and the audio mode stays normal.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        controller = startMain();
        assertFalse(audio.isBluetoothScoOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }
}
