/*
 * Opens the address passed in the launching intent's "URL" extra in a WebView, with no window
 * title.
 */
package com.drasavio.navtex;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

public class Help extends Activity
{
    
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView (R.layout.help);
        Bundle extras = getIntent ().getExtras ();
        String s = extras.getString ("URL");
        WebView help1 = (WebView) findViewById (R.id.help1);
        help1.loadUrl (s);
    }
}
