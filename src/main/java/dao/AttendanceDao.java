package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.tellavex.model.Attendance;

import java.util.List;

/**
 * Room DAO of the Attendance table (AppDatabase). No query is called by the app yet.
 */
@Dao
public interface AttendanceDao {
  @Insert
  long insert(Attendance attendance);

  /**
   * The date is compared as exact text, so the argument must use the stored format. No match gives
   * an empty list.
   */
  @Query("SELECT * FROM Attendance WHERE date = :date")
  List<Attendance> getByDate(String date);
}
