/*
 * Click handler for the delete confirmation dialog. It deletes events matching History's current
 * area and type filters and its own fixed age, reloads the list, rebuilds the spinners, then
 * closes the dialog.
 */
package com.drasavio.navtex;

import android.view.View;

class HistoryDeleteListener implements View.OnClickListener {
	
	final int timeFilter;
    final History history;
    
    HistoryDeleteListener(History history, int timeFilter) {
				this.history = history;
				this.timeFilter = timeFilter;
	}

    @Override
    public void onClick(View v) {
    	
    	// Deletes events matching the current area and type filters and this age (timeFilter).
    	history.database.deleteEvents(history.areaFilter, history.typeFilter,this.timeFilter);
		history.refreshMessages();
		// Spinners are rebuilt because the deleted events may have held the only entries of a
		// filter value.
		history.populateSpinners();
		history.confirmDialog.cancel();
    }
    
}
