/*
 * A click opens the Timer's shared dialog for slot 1, prefilled with that slot's time and
 * duration, and makes Timer receive the result.
 */
package com.drasavio.navtex;

import android.view.View;

class SetTimer1Listener implements android.view.View.OnClickListener {
	final Timer timer ;

	SetTimer1Listener(Timer t) {
		this.timer = t ;
	}
	@Override
	public void onClick(View arg0) {
		timer.timerDialog.show(23,1,0xff000000, "Set Timer 1",timer.timer1Millis, timer.duration1, "ok",timer.useUtc) ;
		timer.timerDialog.setListener(timer);
	} ;
} ;
