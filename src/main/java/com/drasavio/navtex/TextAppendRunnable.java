/*
 * Appends one character to the output view and keeps the view at the end only when the reader is
 * already near the bottom.
 */
package com.drasavio.navtex;

class TextAppendRunnable implements Runnable {
    final char character;
    final Main mainActivity;

    TextAppendRunnable(Main main, char c) {
        this.mainActivity = main;
        this.character = c;
    }

    @Override
    public void run() {
        this.mainActivity.outputView.append(Character.toString(this.character));
        // The gap between the text's height and the bottom of the visible area: height 1000,
        // scrollY 600 and view height 350 give 50, which lies between 5 and 70, so a scroll is
        // posted.
        int remaining = this.mainActivity.outputView.getHeight() - (this.mainActivity.scrollView.getScrollY() + this.mainActivity.scrollView.getHeight());
        if (remaining < 70 && remaining > 5) {
            this.mainActivity.scrollView.post(new ScrollToBottomRunnable(this));
        }
    }

}
