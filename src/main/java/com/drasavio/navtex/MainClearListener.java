/*
 * Click handler that empties the text of main's outputView.
 */
package com.drasavio.navtex;

import android.view.View;

class MainClearListener implements View.OnClickListener {

    final Main main;

		MainClearListener(Main main) {
			this.main = main;
        }

		@Override
		public void onClick(View v) {
			main.outputView.setText("");
		}
		
    }
