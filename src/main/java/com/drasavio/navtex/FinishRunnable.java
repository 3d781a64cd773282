/*
 * Finishes the Main activity when run, so that call can be posted as a Runnable.
 */
package com.drasavio.navtex;

class FinishRunnable implements Runnable {
    final Main mainActivity;

    FinishRunnable(Main main) {
        this.mainActivity = main;
    }

    @Override
    public void run() {
        this.mainActivity.finish();
    }

}
