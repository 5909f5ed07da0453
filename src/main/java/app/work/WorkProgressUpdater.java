/*
 * Implements ProgressUpdater by writing a WorkProgress row for a work spec on the task executor's
 * background thread, inside one database transaction, and completing the returned future when that
 * is done.
 */
package app.work;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Logger;
import androidx.work.ProgressUpdater;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkProgress;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

public class WorkProgressUpdater implements ProgressUpdater {
    static final String TAG = Logger.tagWithPrefix("WorkProgressUpdater");
    final WorkDatabase workDatabase;
    final TaskExecutor taskExecutor;

    public WorkProgressUpdater(WorkDatabase workDatabase, TaskExecutor taskExecutor) {
        this.workDatabase = workDatabase;
        this.taskExecutor = taskExecutor;
    }

    /**
     * Stores the progress on the task executor while the work spec runs; for a spec in any other
     * state it is dropped. The future completes once the store is done.
     */
    @Override
    public ListenableFuture<Void> updateProgress(final Context context, final UUID id, final Data data) {
        final SettableFuture<Void> future = SettableFuture.create();
        taskExecutor.executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                String workSpecId = id.toString();
                // The state read and the insert share one transaction, so the RUNNING check and
                // the stored progress are committed together.
                workDatabase.beginTransaction();
                try {
                    if (workDatabase.workSpecDao().getState(workSpecId) == WorkInfo.State.RUNNING) {
                        workDatabase.workProgressDao().insert(new WorkProgress(workSpecId, data));
                    }
                    // The transaction is committed and the future set even when nothing was
                    // inserted, so callers cannot tell a dropped update from a stored one.
                    workDatabase.setTransactionSuccessful();
                    future.set(null);
                } catch (Throwable throwable) {
                    // On failure, the future carries the exception, and endTransaction then rolls
                    // back because the transaction was not marked successful.
                    future.setException(throwable);
                } finally {
                    workDatabase.endTransaction();
                }
            }
        });
        return future;
    }
}
