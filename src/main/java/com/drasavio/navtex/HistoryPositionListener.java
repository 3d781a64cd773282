package com.drasavio.navtex;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/**
 * Sort spinner listener: stores the raw position as sortOrder, then reloads the list.
 */
class HistoryPositionListener implements AdapterView.OnItemSelectedListener {

    final History his;
    
	HistoryPositionListener(History p) {
				his = p;
			}

			@Override
			public void onItemSelected(AdapterView parent,
					View arg1, int pos, long arg3) {
				
				his.sortOrder=pos;
				Log.v("MyActivity","position "+pos);
				his.refreshMessages();	
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {
			}
			
		}
