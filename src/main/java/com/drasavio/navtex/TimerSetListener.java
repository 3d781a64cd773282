/*
 * Callback receiving a timer slot, its start time in epoch milliseconds and its duration.
 */
package com.drasavio.navtex;

public interface TimerSetListener {
		public void onTimerSet(int timerIndex,long timeMillis,int duration);
}
