/*
 * Area spinner listener for History: each selection copies the chosen area string into
 * history.areaFilter and reloads the list, so the next query is filtered by that area.
 */
package com.drasavio.navtex;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/**
 * Reads areaSpinner rather than parent, so it gives correct values only when attached to
 * areaSpinner; items must be Strings.
 */
class HistoryAreaListener implements AdapterView.OnItemSelectedListener {

    final History history;
    
	HistoryAreaListener(History p) {
				history = p;
			}

			@Override
			public void onItemSelected(AdapterView parent,
					View arg1, int pos, long arg3) {
				
				// Any non-String item makes this cast throw.
				history.areaFilter = (String)history.areaSpinner.getSelectedItem();
				
				Log.v("MyActivity","spinner1 "+history.areaSpinner.getSelectedItem());
				history.refreshMessages();	
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {
			}
			
		}
