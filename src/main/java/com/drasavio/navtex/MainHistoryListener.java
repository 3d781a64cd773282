/*
 * Click handler that opens the History activity from main, asking for a result with request code
 * 104.
 */
package com.drasavio.navtex;

import android.content.Intent;
import android.view.View;

class MainHistoryListener implements View.OnClickListener {

    final Main main;
      
    MainHistoryListener(Main main) {
			this.main = main;
        }

		@Override
		public void onClick(View v) {
			Intent intentHistory = new Intent(main,History.class);
			main.startActivityForResult(intentHistory,104);
		}
		
    }
