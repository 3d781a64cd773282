/*
 * Robolectric tests of EventsDatabase's filtered query and its filtered, age-bounded delete. Each
 * test inserts rows, then reads the serial column back through serials, which runs queryEvents
 * with sort choice 3, so every expected list also fixes that ordering.
 */
package com.drasavio.navtex;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventsDatabaseTest {
    final EventsDatabase db = new EventsDatabase(RuntimeEnvironment.getApplication());
    final long now = System.currentTimeMillis();

    List<String> serials(String area, String type) {
        List<String> serials = new ArrayList<>();
        // Column 4 of a query row is the serial.
        Cursor rows = db.queryEvents(3, area, type);
        while (rows.moveToNext()) serials.add(rows.getString(4));
        return serials;
    }

    @Test
    public void queryFiltersByAreaTypeOrBoth() {
        db.insertEvent(now, "N", "A", "01", "N A");
        db.insertEvent(now, "A", "N", "02", "A N");
        db.insertEvent(now, "N", "B", "03", "N B");
        // All three rows share one timestamp, and sort choice 3 puts 01 and 03 (area N) before 02
        // (area A).
        assertEquals(List.of("01", "03", "02"), serials("all", "all"));
        assertEquals(List.of("01", "03"), serials("N", "all"));
        // Type N matches only 02, though 01 and 03 have area N, so the filters are not mixed up.
        assertEquals(List.of("02"), serials("all", "N"));
        assertEquals(List.of("01"), serials("N", "A"));
    }

    @Test
    public void deleteCombinesFiltersWithAge() {
        long day = 24 * 3600 * 1000;
        db.insertEvent(now - 8 * day, "N", "A", "01", "old A");
        db.insertEvent(now - 2 * day, "N", "A", "02", "recent A");
        db.insertEvent(now - 8 * day, "N", "B", "03", "old B");
        db.insertEvent(now - 8 * day, "G", "A", "04", "old other area");
        // Age 2 removes the eight-day-old N A row but keeps the two-day-old one, and rows of other
        // areas or types stay.
        db.deleteEvents("N", "A", 2);
        assertEquals(List.of("02", "04", "03"), serials("all", "all"));
        // Age 1 with area all removes the two-day-old 02 and the eight-day-old 04, leaving only
        // type B.
        db.deleteEvents("all", "A", 1);
        assertEquals(List.of("03"), serials("all", "all"));
        // Age 0 with both filters at all empties the table.
        db.deleteEvents("all", "all", 0);
        assertEquals(List.of(), serials("all", "all"));
    }
}
