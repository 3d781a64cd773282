/*
 * Lets the user set seven daily timer slots, each with a start time, a length in minutes and an
 * on/off checkbox. They are kept in the default SharedPreferences under TIMER1 to TIMER7,
 * DURATION1 to DURATION7 and TIMERACTIVE1 to TIMERACTIVE7, and TIMEZONE chooses whether times show
 * in UTC or local time. onCreate binds the views and listeners, loadPreferences fills the fields
 * and labels through updateTimerDisplay, and savePreferences writes the fields and checkbox states
 * back. A finished edit arrives through onTimerSet, which updates one slot and saves at once;
 * onPause saves and onResume reloads.
 */
package com.drasavio.navtex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

public class Timer extends Activity implements TimerSetListener

{
	Button timerButton1;
	Button timerButton2;
	Button timerButton3;
	Button timerButton4;
	Button timerButton5;
	Button timerButton6;
	Button timerButton7;

	TextView timeLabel1;
	TextView timeLabel2;
	TextView timeLabel3;
	TextView timeLabel4;
	TextView timeLabel5;
	TextView timeLabel6;
	TextView timeLabel7;
	TextView statusLabel;
	TimerDialog timerDialog;

	CheckBox activeCheck1;
	CheckBox activeCheck2;
	CheckBox activeCheck3;
	CheckBox activeCheck4;
	CheckBox activeCheck5;
	CheckBox activeCheck6;
	CheckBox activeCheck7;

	/**
	 * Epoch milliseconds per slot; only the hour and minute, read in UTC or the device zone, reach
	 * the label.
	 */
	long timer1Millis;
	long timer2Millis;
	long timer3Millis;
	long timer4Millis;
	long timer5Millis;
	long timer6Millis;
	long timer7Millis;

	/**
	 * Read from TIMEZONE in loadPreferences before any label is built; updateTimerDisplay uses it
	 * to pick GMT over the device zone.
	 */
	boolean useUtc = false;

	/**
	 * Minutes per slot, shown as "(Nmin)" after the time; 10 when nothing is stored.
	 */
	int duration1;
	int duration2;
	int duration3;
	int duration4;
	int duration5;
	int duration6;
	int duration7;

	/**
	 * Pads to two digits for the HH:MM label: 7 gives "07", 12 stays "12". Callers pass only hours
	 * (0 to 23) and minutes (0 to 59).
	 */
	private static String formatTwoDigits(int n)
	{
		if (n >= 10)
			return String.valueOf(n);

		return "0" + String.valueOf(n);
	}

	/**
	 * Needs every label and checkbox already bound, since it writes to them; TIMEZONE is read
	 * first so the labels built below use the right zone.
	 */
	private void loadPreferences()
	{
		Log.v("MyActivity", "pref from");
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

		useUtc = settings.getBoolean("TIMEZONE",
				false);

		timer1Millis = settings.getLong("TIMER1",
				0);

		// Defaults space the slots four hours apart as offsets from the epoch: 4 * 3600 * 1000 =
		// 14,400,000 shows as 04:00 in UTC mode, while in local time the zone offset is added, so
		// UTC+2 shows 06:00. Every product fits in an int, the largest being 86,400,000.
		timer2Millis = settings.getLong("TIMER2",
				4 * 3600 * 1000);

		timer3Millis = settings.getLong("TIMER3",
				8 * 3600 * 1000);

		timer4Millis = settings.getLong("TIMER4",
				12 * 3600 * 1000);

		timer5Millis = settings.getLong("TIMER5",
				16 * 3600 * 1000);

		timer6Millis = settings.getLong("TIMER6",
				20 * 3600 * 1000);

		// A full day past the epoch reads as 00:00 in UTC, the same clock time as TIMER1's default
		// of 0.
		timer7Millis = settings.getLong("TIMER7",
				24 * 3600 * 1000);

		duration1 = settings.getInt("DURATION1",
				10);
		duration2 = settings.getInt("DURATION2",
				10);
		duration3 = settings.getInt("DURATION3",
				10);
		duration4 = settings.getInt("DURATION4",
				10);
		duration5 = settings.getInt("DURATION5",
				10);
		duration6 = settings.getInt("DURATION6",
				10);
		duration7 = settings.getInt("DURATION7",
				10);

		// Passing the loaded values through updateTimerDisplay reassigns the same fields and draws
		// each label.
		updateTimerDisplay(1, timer1Millis, duration1);
		updateTimerDisplay(2, timer2Millis, duration2);
		updateTimerDisplay(3, timer3Millis, duration3);
		updateTimerDisplay(4, timer4Millis, duration4);
		updateTimerDisplay(5, timer5Millis, duration5);
		updateTimerDisplay(6, timer6Millis, duration6);
		updateTimerDisplay(7, timer7Millis, duration7);

		activeCheck1.setChecked(settings.getBoolean("TIMERACTIVE1", false));
		activeCheck2.setChecked(settings.getBoolean("TIMERACTIVE2", false));
		activeCheck3.setChecked(settings.getBoolean("TIMERACTIVE3", false));
		activeCheck4.setChecked(settings.getBoolean("TIMERACTIVE4", false));
		activeCheck5.setChecked(settings.getBoolean("TIMERACTIVE5", false));
		activeCheck6.setChecked(settings.getBoolean("TIMERACTIVE6", false));
		activeCheck7.setChecked(settings.getBoolean("TIMERACTIVE7", false));
	}

	/**
	 * Writes from the fields rather than the labels, so updateTimerDisplay must have stored a
	 * change first; checkbox states are read live from the views.
	 */
	private void savePreferences()
	{
		Log.v("MyActivity", "pref to "+timer1Millis);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();

		editor.putLong("TIMER1", timer1Millis);
		editor.putLong("TIMER2", timer2Millis);
		editor.putLong("TIMER3", timer3Millis);
		editor.putLong("TIMER4", timer4Millis);
		editor.putLong("TIMER5", timer5Millis);
		editor.putLong("TIMER6", timer6Millis);
		editor.putLong("TIMER7", timer7Millis);

		editor.putInt("DURATION1", duration1);
		editor.putInt("DURATION2", duration2);
		editor.putInt("DURATION3", duration3);
		editor.putInt("DURATION4", duration4);
		editor.putInt("DURATION5", duration5);
		editor.putInt("DURATION6", duration6);
		editor.putInt("DURATION7", duration7);

		editor.putBoolean("TIMERACTIVE1", activeCheck1.isChecked());
		editor.putBoolean("TIMERACTIVE2", activeCheck2.isChecked());
		editor.putBoolean("TIMERACTIVE3", activeCheck3.isChecked());
		editor.putBoolean("TIMERACTIVE4", activeCheck4.isChecked());
		editor.putBoolean("TIMERACTIVE5", activeCheck5.isChecked());
		editor.putBoolean("TIMERACTIVE6", activeCheck6.isChecked());
		editor.putBoolean("TIMERACTIVE7", activeCheck7.isChecked());
		
		// Logs timer 1's hour and minute in the device zone for tracing; it has no effect on what
		// is saved.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timer1Millis);
		Log.v("MyActivity", "1 "+c.get(Calendar.HOUR_OF_DAY)+" "+c.get(Calendar.MINUTE));
		// commit() writes synchronously and returns only after the save, unlike apply().
		editor.commit();
	}

	/**
	 * Updates the field and label before saving because savePreferences reads the fields. A slot
	 * number outside 1 to 7 changes nothing but still rewrites all stored values.
	 */
	@Override
	public void onTimerSet(int timerNumber, long timeMillis, int duration)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeMillis);
		Log.v("MyActivity", "3 "+c.get(Calendar.HOUR_OF_DAY)+" "+c.get(Calendar.MINUTE));

		updateTimerDisplay(timerNumber, timeMillis, duration);

		savePreferences();
	}

	/**
	 * Both renders and records: it sets the slot's millis and duration fields as well as its
	 * label. For example, 28,800,000 ms with useUtc and duration 10 gives "08:00 (10min)".
	 */
	void updateTimerDisplay(int timerNumber, long timeMillis, int duration)
	{
		Calendar c = Calendar.getInstance();
		if (useUtc)
			c.setTimeZone(TimeZone.getTimeZone("GMT"));
		c.setTimeInMillis(timeMillis);
		String timeText = formatTwoDigits(c.get(Calendar.HOUR_OF_DAY)) + ":" + formatTwoDigits(c.get(Calendar.MINUTE)) + " (" + duration + "min)";

		switch (timerNumber)
		{
		case 1:
			timer1Millis = timeMillis;
			timeLabel1.setText(timeText);
			duration1 = duration;
			break;

		case 2:
			timer2Millis = timeMillis;
			timeLabel2.setText(timeText);
			duration2 = duration;
			break;

		case 3:
			timer3Millis = timeMillis;
			timeLabel3.setText(timeText);
			duration3 = duration;
			break;

		case 4:
			timer4Millis = timeMillis;
			timeLabel4.setText(timeText);
			duration4 = duration;
			break;

		case 5:
			timer5Millis = timeMillis;
			timeLabel5.setText(timeText);
			duration5 = duration;
			break;

		case 6:
			timer6Millis = timeMillis;
			timeLabel6.setText(timeText);
			duration6 = duration;
			break;

		case 7:
			timer7Millis = timeMillis;
			timeLabel7.setText(timeText);
			duration7 = duration;
			break;

		// Unknown slot numbers fall through silently, leaving every field as it was.
		default:
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer);

		@SuppressWarnings("deprecation")
		Display display = getWindowManager().getDefaultDisplay();

		timerDialog = new TimerDialog(this, display.getWidth(), display.getHeight());

		timeLabel1 = (TextView) findViewById(R.id.textView1);
		timeLabel2 = (TextView) findViewById(R.id.textView2);
		timeLabel3 = (TextView) findViewById(R.id.textView3);
		timeLabel4 = (TextView) findViewById(R.id.textView4);
		timeLabel5 = (TextView) findViewById(R.id.textView5);
		timeLabel6 = (TextView) findViewById(R.id.textView6);
		timeLabel7 = (TextView) findViewById(R.id.textView7);

		activeCheck1 = (CheckBox) findViewById(R.id.timer1);
		activeCheck2 = (CheckBox) findViewById(R.id.timer2);
		activeCheck3 = (CheckBox) findViewById(R.id.timer3);
		activeCheck4 = (CheckBox) findViewById(R.id.timer4);
		activeCheck5 = (CheckBox) findViewById(R.id.timer5);
		activeCheck6 = (CheckBox) findViewById(R.id.timer6);
		activeCheck7 = (CheckBox) findViewById(R.id.timer7);
		// statusLabel gets its text in onResume, after loadPreferences has set useUtc.
		statusLabel = (TextView) findViewById(R.id.textView8);

		// Must come after all findViewById calls.
		loadPreferences();

		timerButton1 = (Button) this.findViewById(R.id.button1);
		// Each of the seven buttons gets a separate listener class for its slot, constructed with
		// this activity.
		timerButton1.setOnClickListener(new SetTimer1Listener(this));

		timerButton2 = (Button) this.findViewById(R.id.button2);
		timerButton2.setOnClickListener(new SetTimer2Listener(this));

		timerButton3 = (Button) this.findViewById(R.id.button3);
		timerButton3.setOnClickListener(new SetTimer3Listener(this));

		timerButton4 = (Button) this.findViewById(R.id.button4);
		timerButton4.setOnClickListener(new SetTimer4Listener(this));

		timerButton5 = (Button) this.findViewById(R.id.button5);
		timerButton5.setOnClickListener(new SetTimer5Listener(this));

		timerButton6 = (Button) this.findViewById(R.id.button6);
		timerButton6.setOnClickListener(new SetTimer6Listener(this));

		timerButton7 = (Button) this.findViewById(R.id.button7);
		timerButton7.setOnClickListener(new SetTimer7Listener(this));
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Saving here is what keeps checkbox toggles, which have no listener in this class, when
		// the user leaves.
		savePreferences();
	}

	/**
	 * Re-reads TIMEZONE and all timers, so a time zone change made elsewhere shows on return, in
	 * the times and in the status text. On first start the values are loaded in both onCreate and
	 * here.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		loadPreferences();

		if (useUtc)
		{
			statusLabel.setText("Set Timers in UTC / GMT");
		}
		else
		{
			statusLabel.setText("Set Timers in local time");
		}
	}

}
