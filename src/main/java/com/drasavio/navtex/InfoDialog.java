/*
 * Wraps an Android Dialog that shows a titled, cancelable message from the infodialog layout, with
 * clickable links and one button that closes it. Nothing appears until show is called, and each
 * call sets the layout again and rebinds the button.
 */
package com.drasavio.navtex;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

public class InfoDialog {
	Dialog dialog;
	Context context;
	int width;
	int height;
	
	public InfoDialog(Context context,int width,int height)
	{
		this.dialog = new Dialog(context);
		this.context = context;
		this.width = width;
		this.height = height;
	}

	public boolean show(float fontSize,int textColor,String title,Spanned message,String button)
	{
		this.dialog.setContentView(R.layout.infodialog);
		
		TextView text = (TextView)dialog.findViewById(R.id.textView1);
		text.setText(message);
		// LinkMovementMethod lets link spans inside the Spanned message respond to taps.
		text.setMovementMethod(LinkMovementMethod.getInstance());
		
		dialog.setTitle(title);
		dialog.setCancelable(true);
		dialog.show();

		Button no = (Button) dialog.findViewById(R.id.buttonNo);
		no.setText(button);
		no.setOnClickListener(new InfoDialogCancelListener(this));
		

		return true;
	}
	
	
}
