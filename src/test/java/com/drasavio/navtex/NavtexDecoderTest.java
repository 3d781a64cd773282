/*
 * Robolectric tests of NavtexDecoder fed directly, without Main: synthetic audio is cut into
 * 256-sample blocks and passed to process_raw_data, and a Recorder listener collects the decoded
 * characters and message boundaries. The tests cover shift characters, a signal that starts in the
 * middle of a bit, a sample counter that overflows, and which text is stored in the database.
 */
package com.drasavio.navtex;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavtexDecoderTest {
    /**
     * Keeps only characters and boundary types; status and frequency reports are ignored.
     */
    static class Recorder implements NavtexListener {
        final StringBuilder text = new StringBuilder();
        final List<Integer> boundaries = new ArrayList<>();
        public void onCharacter(char c) { text.append(c); }
        public void onStatus(int status) {}
        public void onFrequency(int frequency) {}
        public void onMessageBoundary(int type) { boundaries.add(type); }
    }

    static Recorder decode(String text) {
        return decode(0, text);
    }

    /** Feeds the audio of text, after delay silent samples, in ReceiverThread's 256-sample blocks. */
    static Recorder decode(int delay, String text) {
        return decode(new NavtexDecoder(), delay, text);
    }

    static Recorder decode(NavtexDecoder decoder, int delay, String text) {
        // Uses the same 600 as the signal generated below.
        decoder.configure(600, 170, 100, false);
        Recorder recorder = new Recorder();
        decoder.setListener(recorder);
        decoder.setContext(RuntimeEnvironment.getApplication());
        short[] signal = NavtexSignal.audio(600, 1, text);
        // Rounds up to whole blocks, padding with zeros: with delay 21 the signal starts 21
        // samples into the first block, and the length is (21 + signal length + 255) / 256 * 256.
        short[] audio = new short[(delay + signal.length + 255) / 256 * 256];
        System.arraycopy(signal, 0, audio, delay, signal.length);
        short[] block = new short[256];
        for (int i = 0; i < audio.length; i += 256) {
            System.arraycopy(audio, i, block, 0, 256);
            decoder.process_raw_data(block);
        }
        return recorder;
    }

    @Test
    public void figureAndLetterShiftsHoldUntilTheOther() {
        String message = "ZCZC FA12\r\nGALE WARNING 1200 UTC: 45.5N, 3/4 'W'\r\nNNNN\r\n";
        assertEquals(message, decode(message).text.toString());
    }

    @Test
    public void decodesASignalStartingInsideTheBitPeriod() {
        String message = "ZCZC FA12\r\nGALE\r\nNNNN\r\n";
        assertEquals(message, decode(21, message).text.toString());
    }

    @Test
    public void keepsDecodingWhenTheSampleCountPassesTheIntRange() {
        NavtexDecoder decoder = new NavtexDecoder();
        // Starting 8000 below Integer.MAX_VALUE makes the counter overflow while the message is
        // still being decoded.
        decoder.counter = Integer.MAX_VALUE - 8000;
        String message = "ZCZC FA12\r\nGALE\r\nNNNN\r\n";
        assertEquals(message, decode(decoder, 0, message).text.toString());
    }

    @Test
    public void storesOnlyFromZczcToNnnnWithCheckedHeader() {
        Recorder recorder = decode("BEFORE ZCZCNNNN ZCZC 1A2B\r\nBODY\r\nNNNN\r\nAFTER");
        // Each ZCZC gives 2000 and each NNNN 2001, so the empty ZCZCNNNN and the real message give
        // two pairs.
        assertEquals(Arrays.asList(2000, 2001, 2000, 2001), recorder.boundaries);
        Cursor rows = new EventsDatabase(RuntimeEnvironment.getApplication()).queryEvents(1, "all", "all");
        // Only the real message is stored; the empty one and the text around both are not.
        assertEquals(1, rows.getCount());
        rows.moveToNext();
        // Header 1A2B is stored with ? in place of the digit in the area position and of the
        // letter in the serial position, so area ?, type A, serial 2?, and the body starts with
        // ?A2?.
        assertEquals("?", rows.getString(2));
        assertEquals("A", rows.getString(3));
        assertEquals("2?", rows.getString(4));
        assertEquals("?A2?\r\nBODY\r\nNNNN", rows.getString(5));
    }
}
