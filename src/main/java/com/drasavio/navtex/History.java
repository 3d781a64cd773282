/*
 * Lists stored messages from EventsDatabase and lets the user sort and filter them by area and
 * message type. refreshMessages queries with the current sort and filters, then copies each row
 * into the messages list that backs the row adapter. Tapping a row shows the full text in the text
 * view below the list. A long press offers share or delete for one message. The options menu asks
 * for confirmation before bulk deletes. The sort choice and the font size are read from shared
 * preferences on resume, and the sort choice is written back on pause.
 */
package com.drasavio.navtex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Row clicks come here through onItemClick, since the activity registers itself as the list's
 * click listener.
 */
public class History extends Activity implements AdapterView.OnItemClickListener
{
    ListView listView;
    TextView messageText;
    InfoDialog screenInfo;

    EventsDatabase database;
    Cursor messageCursor;
    AlternatingRowAdapter messageAdapter;
    Spinner sortSpinner, areaSpinner, typeSpinner;
    Dialog confirmDialog;
    private String fontSize = "3";
    int pendingIndex = 0;
    /**
     * Holds one HashMap per row with keys id, date, time, area, message, serial, msg (flattened
     * preview) and msgfull (original text); the adapter reads the same list object, so it must be
     * changed in place.
     */
    ArrayList messages = new ArrayList ();

    // selected position of the sort spinner
    int sortOrder = 1;
    /**
     * "all" matches the entry populateSpinners puts first in the area and type spinners.
     */
    String areaFilter = "all";
    String typeFilter = "all";
    /**
     * Pads to two digits for dates and times, so 7 gives "07" and 12 stays "12".
     */
    static private String padTwoDigits (int digits)
    {
        return digits >= 10 ? String.valueOf (digits) : "0" + String.valueOf (digits);
    }

    private void showConfirmDialog (final String message, final int task)
    {
        confirmDialog = new Dialog (this);
        confirmDialog.setContentView (R.layout.dialog);
        TextView text = (TextView) confirmDialog.findViewById (R.id.textView1);
        confirmDialog.setTitle ("Are you sure ?");
        confirmDialog.setCancelable (true);
        text.setText (message);

        // The dialog is shown before its buttons are looked up; both are found inside the dialog's
        // own content view.
        confirmDialog.show ();

        Button cancelButton = (Button) confirmDialog.findViewById (R.id.button2);
        cancelButton.setOnClickListener (new HistoryCancelListener (this));

        Button deleteButton = (Button) confirmDialog.findViewById (R.id.button1);
        // The task code from onOptionsItemSelected is handed on unchanged to the delete listener.
        deleteButton.setOnClickListener (new HistoryDeleteListener (this, task));
    }

    /**
     * The query code is sortOrder plus one, so -1..2 maps to 0..3. Any other sortOrder leaves the
     * previous cursor in place. The cursor is closed once its rows are copied into messages.
     */
    final void refreshMessages ()
    {
        switch (sortOrder)
        {
            case -1 :
                messageCursor = database.queryEvents (0, areaFilter, typeFilter);
                break;
            case 0 :
                messageCursor = database.queryEvents (1, areaFilter, typeFilter);
                break;
            case 1 :
                messageCursor = database.queryEvents (2, areaFilter, typeFilter);
                break;
            case 2 :
                messageCursor = database.queryEvents (3, areaFilter, typeFilter);
        }

        // Clearing in place keeps the same list instance that the adapter was built on.
        messages.clear ();

        while (messageCursor.moveToNext ())
        {
            HashMap map = new HashMap ();
            Calendar c = Calendar.getInstance ();
            // Column 1 holds the time in epoch milliseconds.
            c.setTimeInMillis (messageCursor.getLong (1));
            // Calendar.MONTH counts from zero, so the stored value 2 is shown as "03".
            String dateS = String.valueOf (c.get (Calendar.YEAR)) + "/" + padTwoDigits (c.get (Calendar.MONTH) + 1) + "/" + padTwoDigits (c.get (Calendar.DAY_OF_MONTH));
            String timeS = padTwoDigits (c.get (Calendar.HOUR_OF_DAY)) + ":" + padTwoDigits (c.get (Calendar.MINUTE)) + ":" + padTwoDigits (c.get (Calendar.SECOND));

            map.put ("id", String.valueOf (messageCursor.getInt (0)));
            map.put ("date", dateS);
            map.put ("time", timeS);

            map.put ("area", messageCursor.getString (2));

            map.put ("message", messageCursor.getString (3));
            map.put ("serial", messageCursor.getString (4));
            // Newlines become spaces, which keeps the length unchanged, so a text of 100 or more
            // characters is cut to exactly its first 100 for the one-line preview.
            if (messageCursor.getString (5).length () >= 100) map.put ("msg", (messageCursor.getString (5).replace ("\n", " ").subSequence (0, 100).toString ()));
            else
                map.put ("msg", messageCursor.getString (5).replace ("\n", " "));
            // The untrimmed text is kept for row clicks and for sharing.
            map.put ("msgfull", messageCursor.getString (5));
            messages.add (map);
        }
        messageCursor.close ();
        // Rows were replaced in the backing list, so the adapter must be told to redraw.
        messageAdapter.notifyDataSetChanged ();

    }

    private void loadPreferences ()
    {
        // The missing-key defaults are sort position 1 and font size "3".
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences (getApplicationContext ());
        sortOrder = SP.getInt ("SORTING", 1);
        fontSize = SP.getString ("FSIZE", "3");
    }

    private void savePreferences ()
    {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences (getApplicationContext ());
        SharedPreferences.Editor ed = SP.edit ();
        // Only the sort choice is stored here; the font size is read but never written by this
        // activity.
        ed.putInt ("SORTING", sortOrder);
        ed.commit ();
    }

    public void populateSpinners ()
    {
        List<String> items = new ArrayList<String>();
        items.add ("sort by date");
        items.add ("sort by location");
        items.add ("sort by message type");

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        spinnerArrayAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(spinnerArrayAdapter);

        // list of areas to populate spinner
        items = database.listColumn ("AREA");
        // Inserting at index 0 needs listColumn to return a list that can grow.
        items.add (0, "all");
        spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        spinnerArrayAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
        areaSpinner.setAdapter(spinnerArrayAdapter);

        // list of message types to populate spinner
        items = database.listColumn ("MESSAGETYPE");
        items.add (0, "all");
        spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        spinnerArrayAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(spinnerArrayAdapter);        
    }

    public boolean onContextItemSelected (MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo ();
        int itemId = item.getItemId ();
        int position = info.position;
        String messageId;

        // The menu position indexes messages directly, which assumes the list has not been rebuilt
        // since the menu opened.
        messageId = ((HashMap) messages.get (position)).get ("id").toString ();
        messageText.setText (((HashMap) messages.get (position)).get ("msg").toString ());
        // Item ids 0 and 1 are the Share and Delete entries added in onCreateContextMenu.
        if (itemId == 1)
        {
            database.deleteById (messageId);
            // Re-querying rebuilds the list so the deleted row disappears.
            refreshMessages ();
        }

        if (itemId == 0)
        {
            Intent sharingIntent = new Intent (Intent.ACTION_SEND);
            sharingIntent.putExtra (Intent.EXTRA_TEXT, ((HashMap) messages.get (position)).get ("msgfull").toString ());
            sharingIntent.setType ("text/plain");
            // Hands the full message text to whichever app the user picks for plain-text sharing.
            startActivity (sharingIntent);
        }

        return true;
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.history);
        final Display display = getWindowManager ().getDefaultDisplay ();

        screenInfo = new InfoDialog (this, display.getWidth (), display.getHeight ());

        messageText = (TextView) findViewById (R.id.textView1);
        Typeface font = Typeface.createFromAsset (getAssets (), "consola.ttf");
        messageText.setTypeface (font);
        
        listView = (ListView) findViewById (R.id.ListView01);

        String[] from = new String[] { "date", "time", "area", "message", "serial", "time", "msg" };
        int[] to = new int[] { R.id.DATE, R.id.TIME, R.id.AREA, R.id.MESSAGE, R.id.SERIAL, R.id.TIME, R.id.MSG };

        // Each key in from fills the view at the same index in to.
        messageAdapter = new AlternatingRowAdapter (this, messages, R.layout.row, from, to);

        listView.setAdapter (messageAdapter);
        registerForContextMenu (listView);

        listView.setOnItemClickListener (this);

        // The database must exist before populateSpinners, which reads the area and message-type
        // columns from it.
        database = new EventsDatabase (this);

        sortSpinner = (Spinner) findViewById (R.id.spinner1);
        areaSpinner = (Spinner) findViewById (R.id.spinner3);
        typeSpinner = (Spinner) findViewById (R.id.spinner2);

        populateSpinners ();
        
        // Listeners are attached after the adapters are set.
        sortSpinner.setOnItemSelectedListener (new HistorySortListener (this));
        areaSpinner.setOnItemSelectedListener (new HistoryAreaListener (this));
        typeSpinner.setOnItemSelectedListener (new HistoryTypeListener (this));        

    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        if (v.getId () == R.id.ListView01)
        {
            menu.add (0, 0, 0, "Share");
            menu.add (0, 1, 1, "Delete");
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is
        // present.
        MenuInflater mi = getMenuInflater ();
        mi.inflate (R.menu.history, menu);
        return true;
    }

    public void onItemClick (AdapterView parent, View v, int position, long id)
    {
        messageText.setText (((HashMap) messages.get (position)).get ("msgfull").toString ());
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        super.onOptionsItemSelected (item);
        boolean foundId = true;

        // Task codes 2, 1 and 0 select the 7-day, 24-hour and all-visible delete respectively.
        switch (item.getItemId ())
        {
            case R.id.delete2 :
                showConfirmDialog ("Do you want to delete all visible messages of the last 7 days ?", 2);
                break;
            case R.id.delete1 :
                showConfirmDialog ("Do you want to delete all visible messages of the last 24 hours ?", 1);
                break;
            case R.id.delete :
                showConfirmDialog ("Do you want to delete all visible messages ?", 0);
                break;
            default :
                {
                    foundId = false;
                }
        }
        // Returning false for unknown ids lets the menu event propagate.
        return foundId;

    }

    @Override
    public void onPause ()
    {
        super.onPause ();
        // The database is closed whenever the activity leaves the foreground, and the sort choice
        // is saved at the same point.
        database.close ();
        savePreferences ();
    }

    @Override
    public void onResume ()
    {
        super.onResume ();
        loadPreferences ();

        // Preference values "1" to "5" map to text sizes 10, 13, 16, 20 and 25; any other value
        // leaves the current size.
        if (fontSize.equals ("1"))
        {
            messageText.setTextSize (10);
        }
        else if (fontSize.equals ("2"))
        {
            messageText.setTextSize (13);
        }
        else if (fontSize.equals ("3"))
        {
            messageText.setTextSize (16);
        }
        else if (fontSize.equals ("4"))
        {
            messageText.setTextSize (20);
        }
        else if (fontSize.equals ("5"))
        {
            messageText.setTextSize (25);
        }

        // Restores the saved sort position in the spinner before the list is loaded.
        sortSpinner.setSelection (sortOrder);
        refreshMessages ();
    }

}
