package com.drasavio.navtex;

import android.view.View;

/**
 * Closes the confirm dialog without touching the database.
 */
class HistoryCancelListener implements View.OnClickListener {

    final History his;
    
    HistoryCancelListener(History localEventsDialog) {
				his = localEventsDialog;
			}

    @Override
	public void onClick(View arg0) {
		his.confirmDialog.cancel();
	}

	
}
