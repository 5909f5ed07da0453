/*
 * Wraps a DatabaseTask as a DatabaseHelper.DatabaseAction. When the helper calls apply with an
 * SQLiteDatabase, the owner, the task and that database go to a static DatabaseHelper method,
 * whose result is returned.
 */
package db;

import android.database.sqlite.SQLiteDatabase;

import task.DatabaseTask;

final class DatabaseTaskAdapter implements DatabaseHelper.DatabaseAction {
    private final DatabaseHelper owner;
    private final DatabaseTask task;

    private DatabaseTaskAdapter(DatabaseHelper owner,
                                DatabaseTask task) {
        this.owner = owner;
        this.task = task;
    }

    public static DatabaseHelper.DatabaseAction create(DatabaseHelper owner,
                                                       DatabaseTask task) {
        return new DatabaseTaskAdapter(owner, task);
    }

    @Override
    public Object apply(Object o) {
        // The argument must be an SQLiteDatabase; anything else fails the cast with a
        // ClassCastException.
        return DatabaseHelper.access$200(this.owner, this.task, (SQLiteDatabase) o);
    }
}
