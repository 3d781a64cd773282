package com.drasavio.navtex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Starts the app with Robolectric as its host, as Android starts it. The microphone plays the file
 * named by -Daudio (16-bit big-endian samples, 8000 Hz mono, as the Record button writes them), or
 * silence without one. Prints what Main's screen shows, then closes Main.
 * Run: mvn -q test -Dtest=Launch -Daudio=recording.raw
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private volatile boolean listening;
    private volatile boolean used;

    @Test
    public void start() throws Exception {
        String name = System.getProperty("audio");
        final DataInputStream in = name == null || name.isEmpty() ? null
                : new DataInputStream(new BufferedInputStream(new FileInputStream(name)));
        used = in == null;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    try {
                        data[offset + i] = used || !listening ? 0 : in.readShort();
                    } catch (IOException e) {
                        used = true;
                    }
                }
                return size;
            }
        });
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        listening = true;
        while (!used) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Status: " + main.statusView.getText());
        System.out.println("Header: " + main.messageView.getText());
        System.out.println("Output:");
        System.out.println(main.outputView.getText());
        controller.pause().stop().destroy();
    }
}
