/*
 * Shows one reusable dialog for editing a timer: a 24-hour time picker and a duration field,
 * labelled for UTC or local time. show fills the widgets from a stored time and duration. The OK
 * button's TimerDialogOkListener reads them back and reports them to the listener given to
 * setListener.
 */
package com.drasavio.navtex;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.TimeZone;

public class TimerDialog {
	Dialog dialog;
	Context context;
	/**
	 * Shared with TimerDialogOkListener, which rebuilds the chosen time in it. The time zone set
	 * in show decides which hour the picked value means.
	 */
	Calendar calendar = Calendar.getInstance();
	int width;
	int height;
	TimerSetListener listener ;
	TextView statusText ;

	public TimerDialog(Context context,int width,int height) {
		dialog = new Dialog(context);
		this.context = context;
		this.width = width;
		this.height = height;
	}
	
	public void setListener(TimerSetListener listener) {
		this.listener = listener;
	}

	public boolean show(float fontSize, int timerIndex, int textColor, String label,
			long timerTime,int duration, String buttonText,boolean useUtc) {
		calendar.setTimeInMillis(timerTime);
		dialog.setContentView(R.layout.timerdialog);
		statusText = (TextView)dialog.findViewById(R.id.textView3);
			// The zone is applied after the instant, so the same stored time shows as its UTC or
			// local hour; 14:00 UTC appears as 16:00 in a UTC+2 zone.
			if (useUtc) {
				calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
				statusText.setText("Set Timers in UTC / GMT") ;
			}
			else {
				calendar.setTimeZone(TimeZone.getDefault());
				statusText.setText("Set Timers in local time") ;
			}

		final TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker1);

		final EditText editor = (EditText) dialog.findViewById(R.id.editText1);
		editor.setText(String.valueOf(duration));
		picker.setIs24HourView(true);
		picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		dialog.setTitle(label);
		dialog.setCancelable(true);
		dialog.show();

		Button button = (Button) dialog.findViewById(R.id.okButton);
		button.setText(buttonText);
		// Each show inflates fresh views and attaches a new OK listener bound to this call's
		// picker, timer index and duration field.
		button.setOnClickListener(new TimerDialogOkListener(this,picker,timerIndex,editor));
		return true;
	}


}
