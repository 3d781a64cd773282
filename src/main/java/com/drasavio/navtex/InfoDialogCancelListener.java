/*
 * Click handler that cancels the Dialog inside the given InfoDialog; InfoDialog.show attaches it
 * to its button.
 */
package com.drasavio.navtex;

import android.view.View;

class InfoDialogCancelListener implements View.OnClickListener {

    final InfoDialog dialog;
    
    InfoDialogCancelListener(InfoDialog d) {
				dialog = d;
			}

    @Override
	public void onClick(View arg0) {
		dialog.dialog.cancel();
	}

	
}
