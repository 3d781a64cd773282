/*
 * Runs the receive loop: each pass takes a 256-sample block, from the audio recorder or from the
 * playback stream, writes it to the recording stream if one is open, and feeds it to the waterfall
 * and the decoder. Four blocks fill a 1024-sample buffer for the waterfall, whose returned
 * frequency replaces the shared frequency when autoTune is false. A changed frequency reconfigures
 * the decoder, and every block's first 16 decoder levels go to the oscilloscope. The loop runs
 * while the activity's decoding flag stays set, then stops and releases the recorder.
 */
package com.drasavio.navtex;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.util.Arrays;

class ReceiverThread extends Thread {
    final Main mainActivity;

    ReceiverThread(Main main) {
        this.mainActivity = main;
    }

    @Override
    public void run() {
        short[] audioBuffer = new short[256];
        short[] analysisBuffer = new short[1024];
        int blockIndex = 0;
        this.mainActivity.waterfall.setTuning(2150, this.mainActivity.shiftHz, 2500, 250);
        this.mainActivity.waterfall.setFrequency(this.mainActivity.frequency);
        try {
            // The recorder uses 8000 Hz mono 16-bit PCM, with a buffer twenty times the minimum
            // size.
            int minBuffer = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            this.mainActivity.audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBuffer * 20);
            this.mainActivity.audioRecord.startRecording();
        } catch (Throwable th) {
        }

        // The flag is read once per block, so clearing it from another thread ends the loop after
        // the current block.
        while (this.mainActivity.decoding) {
            if (this.mainActivity.playingBack && this.mainActivity.inputStream != null) {
                try {
                    if (!this.mainActivity.playingBack || this.mainActivity.inputStream.available() <= 0) {
                        // playingBack is cleared here, before the end task is posted, so the next
                        // pass reads the recorder and does not post again.
                        this.mainActivity.playingBack = false;
                        this.mainActivity.playbackToggle.post(new PlaybackEndRunnable(this));
                    } else {
                        for (int sample = 0; sample < 256; sample++) {
                            // readShort takes big-endian 16-bit values, the same format writeShort
                            // uses below, so a recording plays back as it was written.
                            audioBuffer[sample] = this.mainActivity.inputStream.readShort();
                        }
                    }
                } catch (IOException e) {
                    // A block that failed partway still holds some new samples and some from the
                    // previous block, and it is processed below like any other.
                    this.mainActivity.playbackToggle.post(new PlaybackErrorRunnable(this));
                    this.mainActivity.playingBack = false;
                    e.printStackTrace();
                }
            } else {
                int read = -1;
                try {
                    read = this.mainActivity.audioRecord.read(audioBuffer, 0, 256);
                } catch (Throwable th2) {
                }
                // A recorder that could not be created or started fails every read at once. The
                // block is then silence, once per 32 ms (256 samples), not the last block again.
                if (read < 0) {
                    Arrays.fill(audioBuffer, (short) 0);
                    try {
                        Thread.sleep(32);
                    } catch (InterruptedException e) {
                    }
                }
            }
            // Blocks from either source are written, the silent blocks included, at 512 bytes
            // each. A failed write is printed and the remaining samples are still attempted.
            if (this.mainActivity.recording && this.mainActivity.outputStream != null) {
                for (int sample = 0; sample < 256; sample++) {
                    try {
                        this.mainActivity.outputStream.writeShort(audioBuffer[sample]);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Blocks land at offsets 0, 256, 512 and 768. At 8000 Hz the full buffer covers 128
            // ms, so the waterfall gets new data about every 128 ms of audio.
            System.arraycopy(audioBuffer, 0, analysisBuffer, blockIndex * 256, 256);
            blockIndex++;
            if (blockIndex == 4) {
                blockIndex = 0;
                int detectedFrequency = this.mainActivity.waterfall.feedSamples(analysisBuffer, this.mainActivity.decoder.getSignallevel());
                if (!this.mainActivity.autoTune) {
                    this.mainActivity.frequency = detectedFrequency;
                }
            }
            // configuredFrequency holds the frequency the decoder was last configured with, so
            // reconfiguring happens only when the frequency changes.
            if (this.mainActivity.frequency != this.mainActivity.configuredFrequency) {
                this.mainActivity.configuredFrequency = this.mainActivity.frequency;
                this.mainActivity.decoder.configure(this.mainActivity.frequency, this.mainActivity.shiftHz, this.mainActivity.threshold, this.mainActivity.inverseOutput);
                if (this.mainActivity.autoTune) {
                    this.mainActivity.waterfall.setFrequency(this.mainActivity.frequency);
                }
                this.mainActivity.defaultFrequency = this.mainActivity.configuredFrequency;
            }
            // The decoder gets every 256-sample block, while the waterfall only gets each group of
            // four.
            this.mainActivity.decoder.process_raw_data(audioBuffer);
            int[] levels = this.mainActivity.decoder.getlevels();
            // Only the first 16 levels are used, so getlevels must return at least 16 entries.
            for (int level = 0; level < 16; level++) {
                this.mainActivity.oscilloscope.pushSample(levels[level]);
            }
        }
        // If the recorder could not be created or started above, these calls may throw, and the
        // catch absorbs that.
        try {
            this.mainActivity.audioRecord.stop();
            this.mainActivity.audioRecord.release();
        } catch (Throwable e2) {
        }
    }
}
