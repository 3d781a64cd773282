/*
 * A click opens the Timer's shared dialog for slot 6, prefilled with that slot's time and
 * duration, and makes Timer receive the result.
 */
package com.drasavio.navtex;

import android.view.View;

class SetTimer6Listener implements android.view.View.OnClickListener {
	final Timer timer ;

	SetTimer6Listener(Timer t) {
		this.timer = t ;
	}
	@Override
	public void onClick(View arg0) {
		timer.timerDialog.show(23,6,0xff000000, "Set Timer 6",timer.timer6Millis, timer.duration6, "ok",timer.useUtc) ;
		timer.timerDialog.setListener(timer);
	} ;
} ;
