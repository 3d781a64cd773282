/*
 * Relays the broadcast's integer "id" extra unchanged to Main, using 0 when the extra is absent.
 */
package com.drasavio.navtex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/* 
 * Receives Timer broadcast and starts Main Activity.
 */
public class TimerBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent1)
	{
		int i = intent1.getIntExtra("id", 0);
		Log.v("MyActivity", "broadcast");
		Intent intent = new Intent(context, Main.class);
		intent.putExtra("id", i);
		// NEW_TASK is required to start an activity from a receiver's context; CLEAR_TASK drops
		// any existing task so Main starts fresh.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

}
