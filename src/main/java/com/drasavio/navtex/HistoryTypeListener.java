/*
 * Type spinner listener for History: each selection copies the chosen type string into
 * history.typeFilter and reloads the list, so the next query uses that type.
 */
package com.drasavio.navtex;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/**
 * Reads typeSpinner rather than parent; items must be Strings or the cast throws.
 */
class HistoryTypeListener implements AdapterView.OnItemSelectedListener {

    final History history;
    
	HistoryTypeListener(History p) {
				history = p;
			}

			@Override
			public void onItemSelected(AdapterView parent,
					View arg1, int pos, long arg3) {
				
				// The area filter is left unchanged, so both filters combine.
				history.typeFilter = (String)history.typeSpinner.getSelectedItem();
				Log.v("MyActivity","spinner2 "+history.typeSpinner.getSelectedItem());
				history.refreshMessages();	
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {
			}
			
		}
