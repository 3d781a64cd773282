package com.drasavio.navtex;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavtexDecoderTest {
    static class Recorder implements NavtexListener {
        final StringBuilder text = new StringBuilder();
        final List<Integer> events = new ArrayList<>();
        final List<Integer> frequencies = new ArrayList<>();
        public void onCharacter(char c) { text.append(c); }
        public void onStatus(int status) { events.add(status); }
        public void onFrequency(int frequency) { frequencies.add(frequency); }
        public void onMessageBoundary(int type) { events.add(type); }
    }

    static Recorder decode(NavtexDecoder decoder, short[] audio) {
        Recorder recorder = new Recorder();
        decoder.setListener(recorder);
        decoder.setContext(RuntimeEnvironment.getApplication());
        short[] block = new short[256];
        for (int i = 0; i < audio.length; i += 256) {
            System.arraycopy(audio, i, block, 0, 256);
            decoder.process_raw_data(block);
        }
        return recorder;
    }

    @Test
    public void decodesAMessageExactly() {
        NavtexDecoder decoder = new NavtexDecoder();
        decoder.configure(600, 170, 100, false);
        String message = "ZCZC FA12\r\nGALE WARNING 1200 UTC\r\nNNNN\r\n";
        Recorder r = decode(decoder, NavtexSignal.audio(600, 1.5, message));
        assertEquals(message, r.text.toString());
    }
}
