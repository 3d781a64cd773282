/*
 * A click opens the Timer's shared dialog for slot 5, prefilled with that slot's time and
 * duration, and makes Timer receive the result.
 */
package com.drasavio.navtex;

import android.view.View;

class SetTimer5Listener implements android.view.View.OnClickListener {
	final Timer timer ;

	SetTimer5Listener(Timer t) {
		this.timer = t ;
	}
	@Override
	public void onClick(View arg0) {
		timer.timerDialog.show(23,5,0xff000000, "Set Timer 5",timer.timer5Millis, timer.duration5, "ok",timer.useUtc) ;
		timer.timerDialog.setListener(timer);
	} ;
} ;
