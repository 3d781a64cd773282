package com.drasavio.navtex;

import android.view.View;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class PlaybackToggleListener implements View.OnClickListener {
    final Main mainActivity;

    PlaybackToggleListener(Main main) {
        this.mainActivity = main;
    }

    @Override
    public void onClick(View v) {
        // When checked, ReceiverThread reads 256-sample blocks from recordingFile instead of the
        // microphone, and the count restarts at zero. The start flag is set only once the new
        // stream is in place; a missing file unchecks the toggle again.
        if (this.mainActivity.playbackToggle.isChecked()) {
            this.mainActivity.recordCount = 0;
            try {
                this.mainActivity.inputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(this.mainActivity.recordingFile)));
                this.mainActivity.playingBack = true;
                return;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                this.mainActivity.playbackToggle.setChecked(false);
                return;
            }
        }
        // When unchecked, the thread goes back to live audio. Closing the stream frees the file,
        // but inputStream keeps the closed reference.
        this.mainActivity.playingBack = false;
        if (this.mainActivity.inputStream != null) {
            try {
                this.mainActivity.inputStream.close();
                this.mainActivity.hasPendingSave = false;
            } catch (IOException e2) {
            }
        }
    }
}
