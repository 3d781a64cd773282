/*
 * Handles OK in the timer dialog. It turns the picked hour and minute into a timestamp on the
 * current day, reads the duration, passes both with the timer index to the dialog's listener, and
 * then closes the dialog.
 */
package com.drasavio.navtex;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;

class TimerDialogOkListener implements android.view.View.OnClickListener {
	final TimerDialog owner;
	final TimePicker picker;
	final int timerIndex;
	final EditText valueInput;
		
	TimerDialogOkListener(TimerDialog owner,TimePicker picker,int timerIndex,EditText valueInput) {
		this.owner = owner;
		this.picker = picker;
		this.timerIndex = timerIndex;
		this.valueInput = valueInput;
	}

	@Override
	public void onClick(View v) {
		// Starting from now keeps today's date in the calendar's zone. Zeroing seconds and
		// milliseconds makes 07:30 exactly 07:30:00.000, which may already be in the past.
		owner.calendar.setTimeInMillis(System.currentTimeMillis());
		owner.calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
		owner.calendar.set(Calendar.MINUTE, picker.getCurrentMinute());
		owner.calendar.set(Calendar.SECOND, 0);
		owner.calendar.set(Calendar.MILLISECOND, 0);
		Log.v("MyActivity", " " + owner.calendar.get(Calendar.HOUR_OF_DAY) + " "
				+ owner.calendar.get(Calendar.MINUTE));
		// Empty or non-numeric text sets nothing and keeps the dialog open for a correction.
		// setListener must be called before OK is pressed.
		int duration;
		try {
			duration = Integer.valueOf(valueInput.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		owner.listener.onTimerSet(timerIndex,owner.calendar.getTimeInMillis(),
				duration);
		owner.dialog.cancel();
	}
}
