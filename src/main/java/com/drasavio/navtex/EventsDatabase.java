/*
 * Keeps received messages in one SQLite table, events, in events.db, and offers filtered and
 * sorted reads, the distinct values of a column, inserts, and filtered or single-row deletes.
 * Reads and filtered deletes build their WHERE clause the same way: the string "all" switches the
 * area or type filter off, and the values go in as bound arguments. Each method gets its database
 * through SQLiteOpenHelper.
 */
package com.drasavio.navtex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventsDatabase extends SQLiteOpenHelper {
 
		public EventsDatabase(Context context) {
		super(context, "events.db", null, 1);
	}
 
	/**
	 * Both filters must be non-null. The returned cursor covers all columns, and the caller must
	 * close it. sort 1 orders by date then type, 2 by area, type and date, and 3 by type then
	 * SERIAL; any other value leaves the order string empty, so no sort order is requested.
	 */
	public Cursor queryEvents(int sort,String areaFilter,String typeFilter) {
 
		SQLiteDatabase db = this.getReadableDatabase();
		String where = null ;
		String[] whereArgs = null ;
		String map[] = new String[] { "*" };

		// With both filters "all", where stays null and every row matches. Area "all" with type
		// "X" gives messagetype=? with args {X}; the arguments follow the order of the
		// placeholders, type first.
		if (areaFilter.equals("all") && (!typeFilter.equals("all")) ) {
			where = "messagetype=?" ;
			whereArgs = new String[] { typeFilter } ;
		}
		else if ((!areaFilter.equals("all")) && typeFilter.equals("all")  ) {
			where = "area=?" ;
			whereArgs = new String[] { areaFilter } ;
		}
		else if ((!areaFilter.equals("all")) && (!typeFilter.equals("all"))  ) {
			where = "messagetype=? AND area=?" ;
			whereArgs = new String[] { typeFilter, areaFilter } ;
		}

		String order =	""; 	
		if (sort == 1) {
			order =	"date ASC ," +	"messagetype ASC ";	 
		}
		else if (sort == 2) {
			order =	"area ASC, " + "messagetype ASC, " +	"date ASC ";	 
		}
		else if (sort == 3) {
			order =	"messagetype ASC, " +	"SERIAL ASC ";	 
		}
 
		return db.query("events", map, where, whereArgs, null, null, order, null);
	}
	/**
	 * Grouping on the column yields each distinct value once, in ascending order, read as a
	 * string. The column name goes straight into the SQL, so it must be a column of events. The
	 * cursor is closed before returning.
	 */
	public List listColumn(String column) {
		 
		List selectVals = new ArrayList()  ;
		SQLiteDatabase db = this.getReadableDatabase();
		String map[] = new String[] { column };
		String order =	column+ " ASC "; 	
		Cursor query = db.query("events", map, null, null, column, null, order, null);
		while (query.moveToNext()) {
			selectVals.add(query.getString(0)) ;
		}
		query.close();
		return selectVals ;
}
 
 
	/**
	 * SQLite assigns _id through autoincrement, so only the five data columns are supplied.
	 */
	public void insertEvent(long date, String area, String messagetype, String serial, String message) {
 
		// Gets the data repository in write mode
		SQLiteDatabase db = this.getWritableDatabase();
 
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("area", area);
		values.put("messagetype", messagetype);
		values.put("SERIAL", serial);
		values.put("MSG", message);
 
		db.insert("events", null, values);
	}
	/**
	 * Uses the same area/type filter as queryEvents, optionally narrowed by age: timeFilter 0
	 * ignores age, 1 deletes rows older than a day, and 2 rows older than a week. If no filter
	 * applies, where stays null and every row is deleted.
	 */
	public void deleteEvents(String areaFilter,String typeFilter,int timeFilter) {
		String where = null ;
		String[] whereArgs = null ;
		if (areaFilter.equals("all") && (!typeFilter.equals("all")) ) {
			where = "messagetype=?" ;
			whereArgs = new String[] { typeFilter } ;
		}
		else if ((!areaFilter.equals("all")) && typeFilter.equals("all")  ) {
			where = "area=?" ;
			whereArgs = new String[] { areaFilter } ;
		}
		else if ((!areaFilter.equals("all")) && (!typeFilter.equals("all"))  ) {
			where = "messagetype=? AND area=?" ;
			whereArgs = new String[] { typeFilter, areaFilter } ;
		}
		// Any other nonzero timeFilter leaves the cutoff at 0, so only rows dated before the epoch
		// match.
		if ( timeFilter != 0) {
			if (where != null)
				where += " AND ";
			long time = 0 ;
			// The cutoff is now minus the span in milliseconds: a day is 24*3600*1000 =
			// 86,400,000. A week is 604,800,000, which still fits in the int arithmetic used here.
			if (timeFilter == 1) // day
				time = System.currentTimeMillis() - 24*3600*1000 ;	
			else if (timeFilter == 2) // week
				time = System.currentTimeMillis() - 7*24*3600*1000 ;				
			if (where != null)
				where += "date < '"+ time +"'"  ;		
			else
				where = "date < '"+ time +"'" ;		
		}
		// Gets the data repository in write mode
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("events", where, whereArgs);
	}
	/**
	 * SQLite column names ignore case, so _ID matches the _id key created in onCreate.
	 */
	public void deleteById(String id) {
			// Gets the data repository in write mode
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete("events", "_ID=?", new String[] { id });
		}


	@Override
	public void onCreate(SQLiteDatabase db) {
		// date is compared with millisecond cutoffs in deleteEvents. SERIAL and MSG receive the
		// serial and message text passed to insertEvent.
		db.execSQL("create table events("
				+ " _id integer primary key autoincrement, "
				+ "date long, "
				+ "area text, "
				+ "messagetype text, "
				+ "SERIAL text, "
				+ "MSG text);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// From version 1 a note column is added, and version 2 maps to an empty statement. Any
		// other old version leaves s null, so nothing runs. The helper is built with version 1, so
		// this runs only after that number is raised.
		if ( oldVersion < newVersion) {
			String s = null;
			if (oldVersion == 1)
				s = "alter table events add note text;" ;
			if (oldVersion == 2)
				s = "";
			Log.d("EventsData", "onUpgrade\t: " + s);
			if (s != null)
				db.execSQL(s);
		}
	}
 
}
