/*
 * Checks the attendance DAO against an in-memory Room database. Two rows with different dates are
 * inserted, and a lookup by one date must return only that row, carrying the id that insert
 * returned.
 */
package com.tellavex.room;

import static org.junit.Assert.assertEquals;

import androidx.room.Room;

import com.tellavex.model.Attendance;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    @Test
    public void attendanceIsStoredAndFoundByItsDate() {
        // The database lives in memory, so nothing carries over between runs; main-thread queries
        // are allowed because the test calls the DAO directly on its own thread.
        AppDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().build();
        Attendance today = new Attendance();
        today.date = "2026-12-13";
        Attendance yesterday = new Attendance();
        yesterday.date = "2026-12-12";

        long id = db.getAttendanceDao().insert(today);
        db.getAttendanceDao().insert(yesterday);

        List<Attendance> found = db.getAttendanceDao().getByDate("2026-12-13");
        assertEquals(1, found.size());
        // The returned id must equal the found row's uid, which proves the lookup matched today's
        // row and not yesterday's.
        assertEquals(id, found.get(0).uid);
        db.close();
    }
}
