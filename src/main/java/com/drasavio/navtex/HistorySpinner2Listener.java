package com.drasavio.navtex;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/**
 * Reads typeSpinner rather than parent; items must be Strings or the cast throws.
 */
class HistorySpinner2Listener implements AdapterView.OnItemSelectedListener {

    final History his;
    
	HistorySpinner2Listener(History p) {
				his = p;
			}

			@Override
			public void onItemSelected(AdapterView parent,
					View arg1, int pos, long arg3) {
				
				his.typeFilter = (String)his.typeSpinner.getSelectedItem();
				Log.v("MyActivity","spinner2 "+(String)his.typeSpinner.getSelectedItem());
				his.refreshMessages();	
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {
			}
			
		}
