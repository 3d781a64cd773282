package com.drasavio.navtex;

import android.view.View;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class MainRecordListener implements View.OnClickListener {

    final Main main;
      
    MainRecordListener(Main main) {
			this.main = main;
        }

		@Override
		public void onClick(View v) {
			
		
			// Toggle state after the click decides: checked starts recording, unchecked stops it.
			if(main.recordToggle.isChecked()) //recording 
			{
	    		main.recording = true;
	    		try {
					// FileOutputStream truncates an existing recordingFile. If opening fails the trace
					// is printed and recording is switched off again.
					main.recordingFile.getParentFile().mkdirs();
					main.outputStream = new DataOutputStream(
							new BufferedOutputStream(
									new FileOutputStream(main.recordingFile)));
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					main.recording = false;
					main.recordToggle.setChecked(false);
				}
			}else //stop recording
			{
				main.recording = false;
	    		
	    		if(main.outputStream != null)
	    		{
					try {
						// hasPendingSave is cleared only after flush and close both succeed;
						// IOException is swallowed and leaves it set. A failed flush still closes.
						main.outputStream.flush();
						main.outputStream.close();
						main.hasPendingSave = false;
					} catch (IOException e) {
						try {
							main.outputStream.close();
						} catch (IOException e2) {
						}
					}
	    		}
			}	
		}
		
    }
