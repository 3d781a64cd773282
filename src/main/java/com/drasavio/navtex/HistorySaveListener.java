package com.drasavio.navtex;

import android.view.View;

class HistorySaveListener implements View.OnClickListener {
	
	final int slot;
    final History his;
    
    HistorySaveListener(History history, int p) {
				his = history;
				this.slot = p;
	}

    @Override
    public void onClick(View v) {
    	
    	// Deletes events matching the current area and type filters and this slot.
    	his.database.deleteEvents(his.areaFilter, his.typeFilter,this.slot);
		his.refreshMessages();
		// Spinners are rebuilt because the deleted events may have held the only entries of a
		// filter value.
		his.populateSpinners();
		his.confirmDialog.cancel();
    }
    
}
