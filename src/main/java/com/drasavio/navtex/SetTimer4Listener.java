/*
 * A click opens the Timer's shared dialog for slot 4, prefilled with that slot's time and
 * duration, and makes Timer receive the result.
 */
package com.drasavio.navtex;

import android.view.View;

class SetTimer4Listener implements android.view.View.OnClickListener {
	final Timer timer ;

	SetTimer4Listener(Timer t) {
		this.timer = t ;
	}
	@Override
	public void onClick(View arg0) {
		timer.timerDialog.show(23,4,0xff000000, "Set Timer 4",timer.timer4Millis, timer.duration4, "ok",timer.useUtc) ;
		timer.timerDialog.setListener(timer);
	} ;
} ;
