/*
 * A click opens the Timer's shared dialog for slot 2, prefilled with that slot's time and
 * duration, and makes Timer receive the result.
 */
package com.drasavio.navtex;

import android.view.View;

class SetTimer2Listener implements android.view.View.OnClickListener {
	final Timer timer ;

	SetTimer2Listener(Timer t) {
		this.timer = t ;
	}
	@Override
	public void onClick(View arg0) {
		timer.timerDialog.show(23,2,0xff000000, "Set Timer 2",timer.timer2Millis, timer.duration2, "ok",timer.useUtc) ;
		timer.timerDialog.setListener(timer);
	} ;
} ;
