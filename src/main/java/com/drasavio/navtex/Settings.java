/*
 * Shows the app's preference screen, built from R.xml.preferences; the values it stores are read
 * under those keys by the rest of the app.
 */
package com.drasavio.navtex;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Preference screen for the keys the app reads: SCREEN, AUTOTUNE, GRAPH, WATERFALL, INVERSE, FSIZE
 * and TIMEZONE.
 */
public class Settings extends PreferenceActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
