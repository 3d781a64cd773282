/*
 * Robolectric test of Main's options menu: each item is selected and its effect checked, whether
 * it opens Help on an asset page, starts Settings, shows the About dialog or finishes Main.
 */
package com.drasavio.navtex;

import static com.drasavio.navtex.TestSupport.closeAll;
import static com.drasavio.navtex.TestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @After
    public void closeMain() throws InterruptedException {
        closeAll();
    }

    /** Opens Help from a menu item and returns the page its WebView loaded, checking the asset is there. */
    static String helpPage(Main main, MenuBuilder menu, int item) throws Exception {
        // The menu handler must report the item as handled.
        assertTrue(main.onOptionsItemSelected(menu.findItem(item)));
        // The intent Main started is given to a fresh Help activity, so the URL comes from Help's
        // own handling of that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
        String url = shadowOf((WebView) help.findViewById(R.id.help1)).getLastLoadedUrl();
        // The asset prefix is stripped to open the same file, and a first byte above zero shows
        // the page is not empty.
        try (InputStream page = main.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(page.read() > 0);
        }
        return url;
    }

    @Test
    public void optionsMenuOpensHelpSettingsAboutOtherAppsAndExits() throws Exception {
        Main main = startMain().get();
        MenuBuilder menu = new MenuBuilder(main);
        assertTrue(main.onCreateOptionsMenu(menu));
        // Five items: help, other apps, settings, about and exit.
        assertEquals(5, menu.size());

        assertEquals("file:///android_asset/home.html", helpPage(main, menu, R.id.help));
        assertEquals("file:///android_asset/otherapps/index.html", helpPage(main, menu, R.id.other));

        main.onOptionsItemSelected(menu.findItem(R.id.einstellungen));
        // For Settings only the target of the started intent is checked.
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.onOptionsItemSelected(menu.findItem(R.id.about));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) about.findViewById(R.id.textView1)).getText().toString().startsWith("Version 1.11"));
        // buttonNo closes the About dialog.
        about.findViewById(R.id.buttonNo).performClick();
        assertFalse(about.isShowing());

        main.onOptionsItemSelected(menu.findItem(R.id.exit));
        assertTrue(main.isFinishing());
    }
}
