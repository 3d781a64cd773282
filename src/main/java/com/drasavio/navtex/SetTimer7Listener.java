/*
 * A click opens the Timer's shared dialog for slot 7, prefilled with that slot's time and
 * duration, and makes Timer receive the result.
 */
package com.drasavio.navtex;

import android.view.View;

class SetTimer7Listener implements android.view.View.OnClickListener {
	final Timer timer ;

	SetTimer7Listener(Timer t) {
		this.timer = t ;
	}
	@Override
	public void onClick(View arg0) {
		timer.timerDialog.show(23,7,0xff000000, "Set Timer 7",timer.timer7Millis, timer.duration7, "ok",timer.useUtc) ;
		timer.timerDialog.setListener(timer);
	} ;
} ;
