/*
 * Shows live decoder output, a waterfall and a trace, and runs receiving sessions that alarm
 * timers can start. onCreate builds the views and decoder, cancels pending alarms, reads saved
 * settings and starts a ReceiverThread. Decoder callbacks reach the UI only through a posted
 * runnable or the status Handler. onResume reloads settings, restarts drawing and sets Bluetooth
 * audio routing. onDestroy stops drawing, saves frequency, inversion and output text, releases the
 * wake lock and re-arms the daily alarms. The alarm intents carry an "id" extra; read back as
 * launchId, it picks a session length after which stopRunnable ends the run.
 */
package com.drasavio.navtex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Calendar;

/**
 * The NavtexListener callbacks never touch views directly. They post to the output view's queue or
 * send a message to messageHandler, so the decoder may call them from a thread other than the UI
 * thread.
 */
public class Main extends Activity implements NavtexListener
{
	OSCI			oscilloscope;
	Waterfall		waterfall;
    TextView		outputView;
    TextView		statusView;
    TextView		messageView;
    NavtexDecoder	decoder;
    Button			clearButton;
    Button			timerButton;
    Button			historyButton;
    LinearLayout oscilloscopeLayout;
    LinearLayout waterfallLayout;
    ToggleButton recordToggle;
    ToggleButton playbackToggle;
    
    
    ScrollView scrollView;
    
    private final int settingsRequestCode = 100;
    
    AudioRecord audioRecord;
    /**
     * Set true in onCreate just before startDecoder and false in onDestroy. Volatile, so other
     * threads see the change without locking.
     */
    volatile boolean decoding;
    boolean inverseOutput;
    boolean screenOn			= false;

    /**
     * Replaced in onCreate by the saved FREQUENCY value, which defaults to 600 there. While
     * auto-tune is on, onFrequency overwrites it with the decoder's estimate.
     */
    int frequency		= 1000;
    int configuredFrequency		= 1000;
    int defaultFrequency = 1000;
    int shiftHz			 = 170;

    float threshold		= 100.0f;
    int   counter		= 0;
    
    /**
     * Only the hour and minute of each value are used; nextTimeOfDay discards the date.
     */
    long timer1Millis;
    long timer2Millis;
    long timer3Millis;
    long timer4Millis;
    long timer5Millis;
    long timer6Millis;
    long timer7Millis;
    
    /**
     * Session lengths in minutes, one per timer; loadPreferences chooses one by launchId.
     */
    int duration1Minutes;
    int duration2Minutes;
    int duration3Minutes;
    int duration4Minutes;
    int duration5Minutes;
    int duration6Minutes;
    int duration7Minutes;
    
    /**
     * Zero means no auto-stop is posted. If launchId matches no timer, the value from an earlier
     * loadPreferences call is kept.
     */
    int activeDuration = 0;
    
    private String fontSizeSetting = "3";
    
    boolean timer1Active;
    boolean timer2Active;
    boolean timer3Active;
    boolean timer4Active;
    boolean timer5Active;
    boolean timer6Active;
    boolean timer7Active;
    
    /**
     * One of the seven request codes used in scheduleTimers, or 0 when the activity was started by
     * hand or from history.
     */
    int launchId;
    boolean playingBack = false;
    boolean recording = false;
    boolean hasPendingSave = false;
    
    PowerManager powerManager;
    
    DataOutputStream outputStream = null;
    DataInputStream inputStream = null;
    int recordCount = 0;
    
    File recordingFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wefax/test.txt");
    
    private BluetoothAdapter bluetoothAdapter;
    private AudioManager audioManager;

    PowerManager.WakeLock wakeLock;
    boolean autoTune		= false;
    boolean graphVisible	= true;
    boolean waterfallVisible	= true;
    boolean running			= false;
    
    /**
     * Receives status and message-boundary codes as the message's what value.
     */
    private volatile Handler messageHandler = new StatusHandler(this);
    private Runnable stopRunnable = new FinishRunnable(this);
    // One handler for the auto-stop, so removeCallbacks reaches the stop that was posted before.
    private Handler finishHandler = new Handler();
    
    InfoDialog messageDialog;
    
    /**
     * Moves the saved hour and minute onto today's date with seconds zeroed. The result is
     * returned if it is still ahead, otherwise pushed 24 hours on. Example: saved 06:30 and now
     * 08:00, so today's 06:30 has passed and tomorrow's 06:30 is returned. A time exactly equal to
     * now also goes to the next day, because the test is a strict less-than.
     */
    private long nextTimeOfDay(long savedMillis)
    {
    	// Take hours & minutes from the saved time
    	Calendar timer = Calendar.getInstance();
    	timer.setTimeInMillis(savedMillis);
    	int hour = timer.get(Calendar.HOUR_OF_DAY);
    	int minute = timer.get(Calendar.MINUTE);
    	
    	// Now according to this, set timer (up to 24 hours)
    	timer.setTimeInMillis(System.currentTimeMillis());
    	timer.set(Calendar.HOUR_OF_DAY,hour);
    	timer.set(Calendar.MINUTE, minute);
    	timer.set(Calendar.SECOND, 0);
    	timer.set(Calendar.MILLISECOND, 0);
        
        // if this time has already passed today set alarm for next day
        if(System.currentTimeMillis() < timer.getTimeInMillis())
        {
        	return timer.getTimeInMillis();
        } else
        {
        	return timer.getTimeInMillis() + 24 * 3600 * 1000;
        }
    }
    
    /**
     * The decoder must be configured before the thread starts. The waterfall gets a fixed
     * threshold of 50, while the decoder gets the threshold field, which is 100.
     */
    private void startDecoder()
    {
    	decoder.configure(frequency, shiftHz, threshold, inverseOutput);
    	waterfall.setThreshold(50);
    	ReceiverThread thread = new ReceiverThread(this);
    	thread.start();
    }    
    /**
     * Each of the seven timers uses one number as both its PendingIntent request code and its "id"
     * extra. That ties an alarm to the launchId read in onCreate and to the code cancelTimers
     * matches. Only active timers are armed, each repeating every day with RTC_WAKEUP. This runs
     * only from onDestroy, so alarms exist only while the activity is gone.
     */
    private void scheduleTimers()
    {
    	Intent intent1 = new Intent(this, TimerBroadcastReceiver.class);
    	intent1.putExtra("id", 2626);
    	PendingIntent pendingIntent1 = PendingIntent.getBroadcast(getApplicationContext(), 2626,  intent1, 0);

    	Intent intent2 = new Intent(this, TimerBroadcastReceiver.class);
    	intent2.putExtra("id", 2627);
    	PendingIntent pendingIntent2 = PendingIntent.getBroadcast(getApplicationContext(), 2627,  intent2, 0);

    	Intent intent3 = new Intent(this, TimerBroadcastReceiver.class);
    	intent3.putExtra("id", 2628);
    	PendingIntent pendingIntent3 = PendingIntent.getBroadcast(getApplicationContext(), 2628,  intent3, 0);
    	
    	Intent intent4 = new Intent(this, TimerBroadcastReceiver.class);
    	intent4.putExtra("id", 2630);
    	PendingIntent pendingIntent4 = PendingIntent.getBroadcast(getApplicationContext(), 2630,  intent4, 0);

    	Intent intent5 = new Intent(this, TimerBroadcastReceiver.class);
    	intent5.putExtra("id", 2631);
    	PendingIntent pendingIntent5 = PendingIntent.getBroadcast(getApplicationContext(), 2631,  intent5, 0);

    	Intent intent6 = new Intent(this, TimerBroadcastReceiver.class);
    	intent6.putExtra("id", 2632);
    	PendingIntent pendingIntent6 = PendingIntent.getBroadcast(getApplicationContext(), 2632,  intent6, 0);

    	Intent intent7 = new Intent(this, TimerBroadcastReceiver.class);
    	intent7.putExtra("id", 2633);
    	PendingIntent pendingIntent7 = PendingIntent.getBroadcast(getApplicationContext(), 2633,  intent7, 0);
    	
    	AlarmManager alarmManager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
    	
    	// Example: timer 3 active with 14:00 saved and now 09:00 gives a first alarm today at
    	// 14:00, then one every day.
    	if (timer1Active)
    	{
    		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTimeOfDay(timer1Millis), AlarmManager.INTERVAL_DAY, pendingIntent1);
    	}
    	if (timer2Active)
    	{    		
    		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTimeOfDay(timer2Millis), AlarmManager.INTERVAL_DAY, pendingIntent2);
    	}
    	if (timer3Active)
    	{
    		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTimeOfDay(timer3Millis), AlarmManager.INTERVAL_DAY, pendingIntent3);
    	}
    	if (timer4Active)
    	{
    		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTimeOfDay(timer4Millis), AlarmManager.INTERVAL_DAY, pendingIntent4);
    	}
    	if (timer5Active)
    	{
    		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTimeOfDay(timer5Millis), AlarmManager.INTERVAL_DAY, pendingIntent5);
    	}
    	if (timer6Active)
    	{
    		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTimeOfDay(timer6Millis), AlarmManager.INTERVAL_DAY, pendingIntent6);
    	}
    	if (timer7Active)
    	{
    		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTimeOfDay(timer7Millis), AlarmManager.INTERVAL_DAY, pendingIntent7);
    	}
    }

    /**
     * Each character becomes its own runnable on the output view's message queue, so appends run
     * on the UI thread in arrival order.
     */
    private void postCharacter(char c) {
    	outputView.post(new TextAppendRunnable(this,c));
    }
    
    /**
     * PendingIntent matching ignores extras, so this bare intent with the same target class and
     * request code finds each alarm scheduleTimers set, and cancel removes it. If none exists,
     * flags 0 creates one and cancel drops it at once.
     */
    private void cancelTimers()
    {
    	Intent intent = new Intent(this, TimerBroadcastReceiver.class);
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 2626,  intent, 0);
    	pendingIntent.cancel();
    	pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 2627,  intent, 0);
    	pendingIntent.cancel();
    	pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 2628,  intent, 0);
    	pendingIntent.cancel();
    	pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 2630,  intent, 0);
    	pendingIntent.cancel();
    	pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 2631,  intent, 0);
    	pendingIntent.cancel();
    	pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 2632,  intent, 0);
    	pendingIntent.cancel();
    	pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 2633,  intent, 0);
    	pendingIntent.cancel();
    }
    
    /**
     * Called from onCreate and again from every onResume. The output text and frequency are read
     * once, in onCreate, so a resume keeps them; each call replaces the pending auto-stop.
     */
    private void loadPreferences()
    {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

    	// onCreate has already read SCREEN before layout, so changing it takes effect on window
    	// flags and the wake lock only at the next onCreate.
    	screenOn		= prefs.getBoolean("SCREEN", false);
    	inverseOutput	= prefs.getBoolean("INVERSE", false);
    	autoTune        = prefs.getBoolean("AUTOTUNE", true);
    	graphVisible        = prefs.getBoolean("GRAPH", true);
    	waterfallVisible        = prefs.getBoolean("WATERFALL", true);
    	
        // Defaults are millisecond offsets; only their time of day matters, read in the device
        // time zone.
        timer1Millis = prefs.getLong("TIMER1", 0); //now
        timer2Millis = prefs.getLong("TIMER2", 4 * 3600 * 1000); // 4 hours  
        timer3Millis = prefs.getLong("TIMER3", 8 * 3600 * 1000); // 8 hours
        timer4Millis = prefs.getLong("TIMER4", 12 * 3600 * 1000);
        timer5Millis = prefs.getLong("TIMER5", 16 * 3600 * 1000); 
        timer6Millis = prefs.getLong("TIMER6", 20 * 3600 * 1000); 
        timer7Millis = prefs.getLong("TIMER7", 24 * 3600 * 1000); 
        
        duration1Minutes = prefs.getInt("DURATION1", 10); 
        duration2Minutes = prefs.getInt("DURATION2", 10); 
        duration3Minutes = prefs.getInt("DURATION3", 10); 
        duration4Minutes = prefs.getInt("DURATION4", 10); 
        duration5Minutes = prefs.getInt("DURATION5", 10); 
        duration6Minutes = prefs.getInt("DURATION6", 10); 
        duration7Minutes = prefs.getInt("DURATION7", 10); 
        
        timer1Active = prefs.getBoolean("TIMERACTIVE1", false);
        timer2Active = prefs.getBoolean("TIMERACTIVE2", false);
        timer3Active = prefs.getBoolean("TIMERACTIVE3", false);
        timer4Active = prefs.getBoolean("TIMERACTIVE4", false);
        timer5Active = prefs.getBoolean("TIMERACTIVE5", false);
        timer6Active = prefs.getBoolean("TIMERACTIVE6", false);
        timer7Active = prefs.getBoolean("TIMERACTIVE7", false);
        
        fontSizeSetting = prefs.getString("FSIZE", "3");
        
        // Maps the size setting to text sizes of 9, 11, 14, 20 and 25. Any other value leaves the
        // current size unchanged.
        if (fontSizeSetting.equals("1"))
        {
        	outputView.setTextSize(9.0f);
        }
        else if (fontSizeSetting.equals("2"))
        {
        	outputView.setTextSize(11.0f);
        }
        else if (fontSizeSetting.equals("3"))
        {
        	outputView.setTextSize(14.0f);
        }
        else if (fontSizeSetting.equals("4"))
        {
        	outputView.setTextSize(20.0f);
        }
        else if (fontSizeSetting.equals("5"))
        {
        	outputView.setTextSize(25.0f);
        }
        
        // launchId 2628, for example, selects duration3Minutes.
        switch(launchId)
        {
        	case 2626 : activeDuration = duration1Minutes; break;
        	case 2627 : activeDuration = duration2Minutes; break;
        	case 2628 : activeDuration = duration3Minutes; break;
        	case 2630 : activeDuration = duration4Minutes; break;
        	case 2631 : activeDuration = duration5Minutes; break;
        	case 2632 : activeDuration = duration6Minutes; break;
        	case 2633 : activeDuration = duration7Minutes; break;
        }
        
        // Example: launchId 2628 with DURATION3 at 10 posts stopRunnable 600000 ms later. Because
        // this runs on every resume, the countdown restarts from the full length each time.
        if (activeDuration > 0)
        {
	        finishHandler.removeCallbacks(stopRunnable);
	    	finishHandler.postDelayed(stopRunnable, activeDuration * 60000); 	// stop recording for configured duration     
        }
    }
  
    /**
     * Writes only these three keys, and commit writes synchronously. onCreate reads FREQUENCY and
     * OUTPUT back, so the text and tuned frequency survive a restart.
     */
    private void savePreferences()
    {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

    	SharedPreferences.Editor prefsEditor = prefs.edit();

    	prefsEditor.putInt("FREQUENCY", frequency);
    	prefsEditor.putBoolean("INVERSE", inverseOutput);
    	prefsEditor.putString("OUTPUT", outputView.getText().toString());
    	prefsEditor.commit();
    }
    
    @Override
    public void onCharacter(char c) {
        postCharacter(c);
    }

    @Override
    public void onStatus(int status) {
    	// Status updates and message boundaries share the same handler and are told apart only by
    	// their code.
    	messageHandler.sendEmptyMessage(status);
    }
    
    @Override
    public void onFrequency(int frequency) {
    	// With auto-tune off the decoder's estimate is dropped and the frequency keeps its loaded
    	// value.
    	if (autoTune)
    	{
    		this.frequency = frequency;
    	}
    }
    
    @Override
    public void onMessageBoundary(int status) {
    	messageHandler.sendEmptyMessage(status);
    }
    
    @Override
    public void onActivityResult(int requestCode, 
                                 int resultCode, 
                                 Intent data)    
    {
      super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	
    	// Item id 0 is the Share entry added in onCreateContextMenu. It sends the whole output
    	// text as plain text.
    	switch(item.getItemId())
        {
        case 0: Intent sendIntent = new Intent();
   			sendIntent.setAction(Intent.ACTION_SEND);
   			sendIntent.putExtra(Intent.EXTRA_TEXT, outputView.getText().toString());
   			sendIntent.setType("text/plain");
   			startActivity(sendIntent);
   		break;

       	}
    	return true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        screenOn		= prefs.getBoolean("SCREEN", false);    	
        // Both branches show the window over the lock screen, turn the screen on and dismiss the
        // keyguard. Only the screen-on setting also keeps the screen on.
        if (screenOn)
        {
        	getWindow().addFlags(
        			WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        			WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
        			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
        			WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        else
        {
        	getWindow().addFlags(
        			WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        			WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
        			WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }        
        setContentView(R.layout.main);
        
        statusView  = (TextView)findViewById(R.id.textView1);
        messageView = (TextView)findViewById(R.id.textView2);
        
        oscilloscopeLayout = (LinearLayout) findViewById(R.id.oscilayout);
        waterfallLayout = (LinearLayout) findViewById(R.id.waterfalllayout);
        
        // A launch from the recent-apps list redelivers the old intent. Its id is ignored so an
        // earlier alarm's session length is not reapplied, and launchId stays 0.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)
        {
        	launchId = getIntent().getIntExtra("id", 0);
        }
           
    	Display display = getWindowManager().getDefaultDisplay(); 
                
        messageDialog = new InfoDialog(Main.this, display.getWidth(), display.getHeight());
        
    	scrollView  = (ScrollView)findViewById(R.id.scrollView2);
    	
    	waterfall		= (Waterfall)findViewById(R.id.View03);
        oscilloscope	= (OSCI)findViewById(R.id.View04);
        outputView		= (TextView)findViewById(R.id.output);
        outputView.setMovementMethod(new ScrollingMovementMethod());
        
        Typeface typeFace=Typeface.createFromAsset(getAssets(),"consola.ttf");
        outputView.setTypeface(typeFace);
        
        registerForContextMenu(outputView);

        decoder = new NavtexDecoder();
        decoder.setListener(this);
        decoder.setContext(this);
           
    	clearButton		= (Button)findViewById(R.id.button1);
    	clearButton.setOnClickListener(new MainClearListener(this));
    	
    	timerButton		= (Button)findViewById(R.id.button2);
    	timerButton.setOnClickListener(new MainTimerListener(this));

    	historyButton		= (Button)findViewById(R.id.button3);
    	historyButton.setOnClickListener(new MainHistoryListener(this));

    	recordToggle		= (ToggleButton)findViewById(R.id.toggleButton1);
    	recordToggle.setOnClickListener(new MainRecordListener(this));
    	
    	playbackToggle       = (ToggleButton) findViewById(R.id.toggleButton2);
        playbackToggle.setOnClickListener(new PlaybackToggleListener(this));
        
        running = true;
        
        SystemClock.sleep(1000);
        // Removes all seven alarms while the activity is alive; onDestroy arms them again.
        cancelTimers();
        
        // The wake lock is taken only with the screen-on setting and released in onDestroy.
        if (screenOn)
        {
	        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
	        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "DoNotDimScreen");
	        wakeLock.acquire();
        }
        
        // Read here, not in loadPreferences, so a resume keeps the current text and tuned
        // frequency.
        frequency		= prefs.getInt("FREQUENCY", 600);
        outputView.setText(prefs.getString("OUTPUT", ""));
        // Loaded before the receiver thread starts, which reads the frequency and auto-tune flag.
        loadPreferences();
        decoding = true;
        startDecoder();
        configuredFrequency		= 0;
    }

    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View  v,
            ContextMenu.ContextMenuInfo menuInfo)    {
    	
    	// Only the output view gets the Share item.
    	if (v.getId()==R.id.output) {
    	    menu.add(0, 0, 0, "Share");
    	}
    	

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true; 
    }
   
    @Override
    public void onDestroy()
    {
        super.onDestroy();
              
        running = false;
        
        // Drops a pending auto-stop so it cannot run after the activity is destroyed.
        finishHandler.removeCallbacks(stopRunnable);
        
        oscilloscope.stopDrawing();
        waterfall.stopDrawThread();
        
        decoding = false;
        // Runs after drawing stops and before the alarms are re-armed; it still reads the output
        // view's text.
        savePreferences();
        if (wakeLock != null)
        {
        	wakeLock.release();
        }
        
        // Undoes the audio routing that onResume set up for Bluetooth.
        if (bluetoothAdapter != null)
        {
        	audioManager.setSpeakerphoneOn(false);
        	audioManager.setMode(AudioManager.MODE_NORMAL);
        	audioManager.setBluetoothScoOn(false);
        	audioManager.stopBluetoothSco();
        }
        
        scheduleTimers();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	super.onOptionsItemSelected(item);
    	
        // Results of the started activities are not used. Settings changes take effect through
        // loadPreferences when onResume runs on return.
        switch(item.getItemId())
        {
            // Handle item selection
            case R.id.help: Intent i = new Intent(Main.this, Help.class);
            				i.putExtra("URL", "file:///android_asset/home.html");
            				startActivityForResult(i, 101); 
                            return true; 
                            
            case R.id.einstellungen:  Intent j = new Intent(this, Settings.class);
            						  startActivityForResult(j, settingsRequestCode);
            						  return true;
                            
            case R.id.about: messageDialog.show(
            					23.0f,
            					0xFF000000, 
            					"About Navtex",
            					Html.fromHtml("Version 1.11<BR>(c) 2014 Example Apps<BR>For feedback or suggestions email us at info@navtex-app.example<BR> Please support us by giving us a positive feedback on Google Play. Thank you!"), 
            					"ok");
            				 return true;
            				
            case R.id.other: i = new Intent(this, Help.class);
							i.putExtra("URL", "file:///android_asset/otherapps/index.html");
							startActivityForResult(i, 103);
							return true;
            				
            // finish leads to onDestroy, which saves state and re-arms the timers.
            case R.id.exit : finish();
            				 return true;  
        }
        
        return false;
        
       
    }
    
    @Override
    public void onPause()
    {	    
        super.onPause();
        
        // Both draw threads stop here; onResume restarts only the ones whose view is set visible.
        oscilloscope.stopDrawing();
        waterfall.stopDrawThread();
    }
    
    @Override
    public void onResume()
    {
    	// Runs before the visibility and auto-tune flags below are applied, so those reflect the
    	// latest settings.
    	loadPreferences();
    	super.onResume();
    	if (waterfallVisible)
        {
        	waterfall.startDrawThread();
        	waterfallLayout.setVisibility(View.VISIBLE);
        }
        else
        {
        	waterfallLayout.setVisibility(View.GONE);
        }
        if (graphVisible)
    	{
    		oscilloscope.startDrawing();
    		oscilloscopeLayout.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		oscilloscopeLayout.setVisibility(View.GONE);
    	}
        
        waterfall.setAutoTune(autoTune);
        decoder.setAutoTune(autoTune);
        
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        if (bluetoothAdapter != null)
        {
            if (bluetoothAdapter.isEnabled())
            {
            	// startBluetoothSco and stopBluetoothSco exist only from API level 8, so both
            	// calls are guarded.
            	if (Build.VERSION.SDK_INT >= 8)
				{
					audioManager.startBluetoothSco();
				}
            	
            	audioManager.setSpeakerphoneOn(true);
            	audioManager.setMode(AudioManager.MODE_CURRENT);
            	audioManager.setBluetoothScoOn(true);
            }
            else
            {
            	audioManager.setMode(AudioManager.MODE_NORMAL);
            	audioManager.setBluetoothScoOn(false);
            	
            	if (Build.VERSION.SDK_INT >= 8)
				{
            		audioManager.stopBluetoothSco();
				}
            }
        }
    }
}
