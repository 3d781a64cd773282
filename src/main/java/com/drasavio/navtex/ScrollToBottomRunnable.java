package com.drasavio.navtex;

class ScrollToBottomRunnable implements Runnable {
    final TextAppendRunnable appendTask;

    ScrollToBottomRunnable(final TextAppendRunnable appendTask) {
        this.appendTask = appendTask;
    }

    @Override
    public void run() {
        // 130 is View.FOCUS_DOWN, so this scrolls to the last line.
        this.appendTask.mainActivity.scrollView.fullScroll(130);
    }
}
