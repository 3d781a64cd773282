/*
 * Click handler that cancels the confirmDialog held by the given History.
 */
package com.drasavio.navtex;

import android.view.View;

class HistoryCancelListener implements View.OnClickListener {

    final History history;
    
    HistoryCancelListener(History history) {
				this.history = history;
			}

    @Override
	public void onClick(View arg0) {
		history.confirmDialog.cancel();
	}

	
}
