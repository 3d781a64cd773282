package com.drasavio.navtex;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/**
 * Reads areaSpinner rather than parent, so it gives correct values only when attached to
 * areaSpinner; items must be Strings.
 */
class HistorySpinner1Listener implements AdapterView.OnItemSelectedListener {

    final History his;
    
	HistorySpinner1Listener(History p) {
				his = p;
			}

			@Override
			public void onItemSelected(AdapterView parent,
					View arg1, int pos, long arg3) {
				
				his.areaFilter = (String)his.areaSpinner.getSelectedItem();
				
				Log.v("MyActivity","spinner1 "+(String)his.areaSpinner.getSelectedItem());
				his.refreshMessages();	
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {
			}
			
		}
