/*
 * Provides one process-wide Room database for attendance records, plus a shared four-thread
 * executor for running writes off the calling thread.
 */
package com.tellavex.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import dao.AttendanceDao;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AppDatabase extends RoomDatabase {
    /**
     * Declared volatile so that the double-checked lock in getDatabase publishes a fully built
     * instance to other threads.
     */
    private static volatile AppDatabase INSTANCE;
    public static final ExecutorService databaseWriteExecutor =
            Executors.newFixedThreadPool(4);

    public abstract AttendanceDao getAttendanceDao();

    /**
     * Builds the database only on the first call, under the class lock. It passes the application
     * context so the singleton keeps no reference to a shorter-lived context such as an Activity.
     */
    public static AppDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    try {
                        INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                                AppDatabase.class, "kakaokiz").build();
                    } catch (Exception e) {
                        File sqliteFile = new File(context.getFilesDir().getPath()+"/kakaokiz");
                        INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                                AppDatabase.class, "kakaokiz").build();
                    }
                }
            }
        }

        return INSTANCE;
    }
}
