/*
 * Manual harness, not an assertion test: it runs Main on the given audio and reports what the
 * decoder produced.
 */
package com.drasavio.navtex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * Starts the app with Robolectric as its host, as Android starts it. The microphone plays the file
 * named by -Daudio (16-bit big-endian samples, 8000 Hz mono, as the Record button writes them), or
 * silence without one. Prints what Main's screen shows, then closes Main.
 * Run: mvn -q test -Dtest=Launch -Daudio=sample.raw
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("audio", "");
        // With no -Daudio the sample array is empty, which gives the silent microphone.
        short[] audio = name.isEmpty() ? new short[0] : TestSupport.read(new File(name));
        TestSupport.Microphone microphone = new TestSupport.Microphone(audio);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        microphone.open();
        // The main looper is idled in 20 ms steps so posts from background work reach the views;
        // the loop ends only once Main has read the microphone.
        while (!microphone.used()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        TestSupport.settle();
        System.out.println("Status: " + main.statusView.getText());
        System.out.println("Header: " + main.messageView.getText());
        System.out.println("Output:");
        System.out.println(main.outputView.getText());
        // Main is closed through its controller so the run ends with the activity stopped.
        TestSupport.close(controller);
    }
}
