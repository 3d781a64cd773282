/*
 * Click handler that opens the Timer activity from main for a result, using request code 104, the
 * same code the history button passes.
 */
package com.drasavio.navtex;

import android.content.Intent;
import android.view.View;

class MainTimerListener implements View.OnClickListener {

    final Main main;
      
    MainTimerListener(Main main) {
			this.main = main;
        }

		@Override
		public void onClick(View v) {
			Intent intentTimer = new Intent(main,Timer.class);
			main.startActivityForResult(intentTimer,104);
			
		}
		
    }
