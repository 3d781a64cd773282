/*
 * A click opens the Timer's shared dialog for slot 3, prefilled with that slot's time and
 * duration, and makes Timer receive the result.
 */
package com.drasavio.navtex;

import android.view.View;

class SetTimer3Listener implements android.view.View.OnClickListener {
	final Timer timer ;

	SetTimer3Listener(Timer t) {
		this.timer = t ;
	}
	@Override
	public void onClick(View arg0) {
		timer.timerDialog.show(23,3,0xff000000, "Set Timer 3",timer.timer3Millis, timer.duration3, "ok",timer.useUtc) ;
		timer.timerDialog.setListener(timer);
	} ;
} ;
