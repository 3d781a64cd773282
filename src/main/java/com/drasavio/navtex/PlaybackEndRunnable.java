package com.drasavio.navtex;

class PlaybackEndRunnable implements Runnable {
    final ReceiverThread receiverThread;

    PlaybackEndRunnable(final ReceiverThread receiverThread) {
        this.receiverThread = receiverThread;
    }

    @Override
    public void run() {
        // Posted when the playback file runs out; unchecks the toggle.
        this.receiverThread.mainActivity.toggleTwo.setChecked(false);
    }
}
