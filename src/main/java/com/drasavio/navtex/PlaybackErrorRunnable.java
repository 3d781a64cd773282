package com.drasavio.navtex;

class PlaybackErrorRunnable implements Runnable {
    final ReceiverThread receiverThread;

    PlaybackErrorRunnable(final ReceiverThread receiverThread) {
        this.receiverThread = receiverThread;
    }

    @Override
    public void run() {
        // Posted after a playback read error; unchecks the toggle and, through its listener,
        // closes the file.
        this.receiverThread.mainActivity.playbackToggle.setChecked(false);
        this.receiverThread.mainActivity.playbackToggle.callOnClick();
    }
}
