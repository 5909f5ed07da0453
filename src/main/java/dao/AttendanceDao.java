package dao;

import androidx.room.Dao;

/**
 * Room DAO of the Attendance table (AppDatabase). No query is called by the app yet.
 */
@Dao
public interface AttendanceDao {
}
