/*
 * Robolectric tests of the History screen, driven as a user would: opened from Main, then worked
 * through its spinners, list taps, long-press menu and options menu with its confirm dialog. Each
 * test starts from three stored messages of different ages, areas and types, then checks the rows
 * History keeps in messages, the views its adapter builds, and what the database still holds after
 * deletes. Spinner changes take effect only after the main looper is idled, because the selection
 * listeners run from it.
 */
package com.drasavio.navtex;

import static com.drasavio.navtex.TestSupport.assertSent;
import static com.drasavio.navtex.TestSupport.openFromMain;
import static com.drasavio.navtex.TestSupport.closeAll;
import static com.drasavio.navtex.TestSupport.contextMenu;
import static com.drasavio.navtex.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    static final long HOUR = 3600 * 1000;
    /**
     * Longer than the 100-character list preview, so the preview must cut it.
     */
    static final String LONG = "NA01\nSTORM " + "X".repeat(150) + "\nNNNN";
    final long now = System.currentTimeMillis();
    ActivityController<History> controller;

    /**
     * The rows are 2 hours, 3 days and 10 days old, with areas and types N A, G B and N D, so each
     * age and filter choice separates them.
     */
    @Before
    public void storeThreeMessages() {
        EventsDatabase db = new EventsDatabase(RuntimeEnvironment.getApplication());
        db.insertEvent(now - 2 * HOUR, "N", "A", "01", LONG);
        db.insertEvent(now - 72 * HOUR, "G", "B", "15", "GB15\nGALE\nNNNN");
        db.insertEvent(now - 240 * HOUR, "N", "D", "07", "ND07\nOLD\nNNNN");
        db.close();
    }

    @After
    public void closeHistory() throws InterruptedException {
        // Only an activity that is still alive is torn down; a test may already have destroyed it.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        closeAll();
    }

    /** Opens History with Main's History button, as a user does. */
    History open() throws Exception {
        controller = openFromMain(History.class, main -> main.historyButton);
        return controller.get();
    }

    static List<String> serials(History history) {
        List<String> serials = new ArrayList<>();
        // Each entry of messages is a HashMap row; the list order is the order the screen shows.
        for (Object row : history.messages) serials.add((String) ((HashMap) row).get("serial"));
        return serials;
    }

    /**
     * Selects the position whose item equals item, leaving the selection unchanged when none does,
     * then idles the main looper so the selection listener has run before the caller asserts.
     */
    static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) spinner.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRowsWithDateTimeHeaderAndPreview() throws Exception {
        History history = open();
        assertEquals(3, history.listView.getAdapter().getCount());
        // The row is found by serial, so the test does not depend on the default sort order.
        int position = serials(history).indexOf("01");
        View row = history.listView.getAdapter().getView(position, null, history.listView);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now - 2 * HOUR);
        // Expected values come from the same timestamp in the local time zone; Calendar.MONTH
        // counts from 0, hence the +1.
        assertEquals(String.format("%d/%02d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)), text(row, R.id.DATE));
        assertEquals(String.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)), text(row, R.id.TIME));
        assertEquals("N", text(row, R.id.AREA));
        assertEquals("A", text(row, R.id.MESSAGE));
        assertEquals("01", text(row, R.id.SERIAL));
        // The preview joins the lines with spaces and keeps the first 100 characters.
        assertEquals(LONG.replace("\n", " ").substring(0, 100), text(row, R.id.MSG));
    }

    @Test
    public void sortsByEachChoiceAndKeepsIt() throws Exception {
        History history = open();
        // Each selection is followed by idling, because the sort listener only runs from the
        // looper.
        history.sortSpinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("07", "15", "01"), serials(history));
        history.sortSpinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("01", "15", "07"), serials(history));
        history.sortSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Choice 1 gives 15, 01, 07.
        assertEquals(List.of("15", "01", "07"), serials(history));
        // Refreshing closes the cursor the earlier list was built from.
        assertTrue(history.messageCursor.isClosed());
        history.sortSpinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();

        // After a full destroy, a new History opens on choice 0 and lists oldest first again.
        history = open();
        assertEquals(0, history.sortSpinner.getSelectedItemPosition());
        assertEquals(List.of("07", "15", "01"), serials(history));
    }

    @Test
    public void filtersByAreaThenType() throws Exception {
        History history = open();
        choose(history.areaSpinner, "N");
        // Area N keeps 01 and 07.
        assertEquals(2, history.messages.size());
        choose(history.typeSpinner, "D");
        assertEquals(List.of("07"), serials(history));
        choose(history.areaSpinner, "all");
        choose(history.typeSpinner, "all");
        assertEquals(3, history.messages.size());
    }

    @Test
    public void tapShowsTheWholeMessageInTheChosenSize() throws Exception {
        // An FSIZE of "5" should give 25 sp text; dividing the pixel size by scaledDensity turns
        // it back into sp.
        prefs().edit().putString("FSIZE", "5").commit();
        History history = open();
        int position = serials(history).indexOf("01");
        // Only the position matters here; no row view is passed.
        history.listView.performItemClick(null, position, 0);
        assertEquals(LONG, history.messageText.getText().toString());
        assertEquals(25f, history.messageText.getTextSize() / history.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    @Test
    public void longPressSharesOrDeletesOneRow() throws Exception {
        History history = open();
        int position = serials(history).indexOf("15");
        // The menu info is built by hand, with a null target view and the row's position.
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
        ContextMenuBuilder menu = contextMenu(history, history.listView, info);
        assertEquals("Share", menu.getItem(0).getTitle());
        history.onContextItemSelected(menu.getItem(0));
        // Share sends the whole stored text, not the preview.
        assertSent(history, "GB15\nGALE\nNNNN");

        assertEquals("Delete", menu.getItem(1).getTitle());
        // Delete from the context menu removes just that row at once, without a confirm dialog.
        history.onContextItemSelected(menu.getItem(1));
        assertFalse(serials(history).contains("15"));
        assertEquals(2, history.messages.size());
    }

    /**
     * Picks an options menu item, checks that the newest dialog is the delete prompt, presses the
     * given button and requires the dialog to close whichever button it was.
     */
    static void confirm(History history, int item, int button) {
        assertTrue(shadowOf(history).clickMenuItem(item));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.textView1)).getText().toString().startsWith("Do you want to delete"));
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void menuDeletesVisibleRowsAfterConfirm() throws Exception {
        History history = open();
        // button2 cancels, so all three rows remain.
        confirm(history, R.id.delete2, R.id.button2);
        assertEquals(3, history.messages.size());
        // delete2 with button1 removes only the 10-day-old 07.
        confirm(history, R.id.delete2, R.id.button1);
        assertEquals(List.of("15", "01"), serials(history));
        // delete1 then removes the 3-day-old 15 and keeps the 2-hour-old 01.
        confirm(history, R.id.delete1, R.id.button1);
        assertEquals(List.of("01"), serials(history));
        // Two entries are left, all and N, so the spinners were rebuilt after G's only row went
        // away.
        assertEquals(2, history.areaSpinner.getCount());

        // A new G row is stored and the spinners rebuilt so area N can be chosen while G stays.
        new EventsDatabase(history).insertEvent(now, "G", "E", "20", "GE20\nNNNN");
        history.populateSpinners();
        choose(history.areaSpinner, "N");
        // With area N chosen, R.id.delete removes 01 despite its age of 2 hours, and the G row
        // survives.
        confirm(history, R.id.delete, R.id.button1);
        choose(history.areaSpinner, "all");
        assertEquals(List.of("20"), serials(history));
    }
}
