package com.drasavio.navtex;

class PlaybackEndRunnable implements Runnable {
    final ReceiverThread receiverThread;

    PlaybackEndRunnable(final ReceiverThread receiverThread) {
        this.receiverThread = receiverThread;
    }

    @Override
    public void run() {
        // Posted when the playback file runs out; unchecks the toggle and, through its listener,
        // closes the file.
        this.receiverThread.mainActivity.playbackToggle.setChecked(false);
        this.receiverThread.mainActivity.playbackToggle.callOnClick();
    }
}
