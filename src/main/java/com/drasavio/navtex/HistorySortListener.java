/*
 * Sort choices are applied at once: each selection makes History rebuild its list in the new
 * order.
 */
package com.drasavio.navtex;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/**
 * Sort spinner listener: stores the raw position as sortOrder, then reloads the list.
 */
class HistorySortListener implements AdapterView.OnItemSelectedListener {

    final History history;
    
	HistorySortListener(History p) {
				history = p;
			}

			@Override
			public void onItemSelected(AdapterView parent,
					View arg1, int pos, long arg3) {
				
				// HistoryTest shows position 0 listing oldest first and 2 newest first.
				history.sortOrder=pos;
				Log.v("MyActivity","position "+pos);
				history.refreshMessages();	
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {
			}
			
		}
