/*
 * TextAppendRunnable posts this to the scroll view. When run, it reaches the activity through that
 * task and moves the view to its bottom.
 */
package com.drasavio.navtex;

import android.view.View;

class ScrollToBottomRunnable implements Runnable {
    final TextAppendRunnable appendTask;

    ScrollToBottomRunnable(final TextAppendRunnable appendTask) {
        this.appendTask = appendTask;
    }

    @Override
    public void run() {
        // Scrolls to the last line.
        this.appendTask.mainActivity.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
