/*
 * Handles decoder status and event messages by turning each code into a colored label. The three
 * STATUS codes update statusView and the two message events update messageView. Each case sets the
 * text color and the text together, so they stay in step.
 */
package com.drasavio.navtex;

import android.os.Handler;
import android.os.Message;

class StatusHandler extends Handler {
    final Main mainActivity;

    StatusHandler(Main main) {
        this.mainActivity = main;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Case labels must be compile-time constants, so these NavtexDecoder fields must be
        // constants, and their values must all differ.
        switch (msg.what) {
            case NavtexDecoder.STATUS_FREQUENCY_OK:
                this.mainActivity.statusView.setTextColor(this.mainActivity.getResources().getColor(R.color.color12));
                this.mainActivity.statusView.setText("Synchronization");
                return;
            case NavtexDecoder.STATUS_LOST_CARRIER:
                this.mainActivity.statusView.setTextColor(this.mainActivity.getResources().getColor(R.color.color10));
                this.mainActivity.statusView.setText("Waiting / Error");
                return;
            case NavtexDecoder.STATUS_RECEIVING_DATA:
                this.mainActivity.statusView.setTextColor(this.mainActivity.getResources().getColor(R.color.color11));
                this.mainActivity.statusView.setText("Receiving");
                return;
            case NavtexDecoder.EVENT_MESSAGE_START:
                this.mainActivity.messageView.setTextColor(this.mainActivity.getResources().getColor(R.color.color11));
                this.mainActivity.messageView.setText("Message started");
                return;
            case NavtexDecoder.EVENT_MESSAGE_END:
                this.mainActivity.messageView.setTextColor(this.mainActivity.getResources().getColor(R.color.color10));
                this.mainActivity.messageView.setText("Message ended");
                return;
            // Any other code is ignored and leaves both labels as they were.
            default:
                return;
        }
    }
}
