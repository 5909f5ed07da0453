/*
 * Implements ForegroundUpdater for WorkManager. setForegroundAsync does all its work on the task
 * executor's background thread. It checks the spec's stored state, tells the ForegroundProcessor
 * to start the spec in the foreground, then sends the SystemForegroundDispatcher notify intent
 * through startService. The returned SettableFuture completes with null on success or when it was
 * already cancelled. It completes with the thrown exception when the spec is missing, already
 * finished, or any step fails.
 */
package app.work;

import android.content.Context;
import android.content.Intent;

import androidx.work.ForegroundInfo;
import androidx.work.ForegroundUpdater;
import androidx.work.Logger;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.ForegroundProcessor;
import androidx.work.impl.foreground.SystemForegroundDispatcher;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

public class WorkForegroundUpdater implements ForegroundUpdater {
    private static final String TAG = Logger.tagWithPrefix("WMFgUpdater");
    final ForegroundProcessor foregroundProcessor;
    private final TaskExecutor taskExecutor;
    final WorkSpecDao workSpecDao;
    /**
     * The parameter named workSpecDao is a WorkDatabase; only its WorkSpecDao is kept.
     */
    public WorkForegroundUpdater(WorkDatabase workSpecDao ,
                                        ForegroundProcessor foregroundProcessor ,
                                        TaskExecutor taskExecutor ) {
        this.foregroundProcessor = foregroundProcessor;
        this.taskExecutor = taskExecutor;
        this.workSpecDao = workSpecDao.workSpecDao();
    }

    @Override
    public ListenableFuture<Void> setForegroundAsync(final Context context, final UUID id, final ForegroundInfo foregroundInfo) {

        final SettableFuture<Void> future = SettableFuture.create();
        taskExecutor.executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (!future.isCancelled()) {
                        String workSpecId = id.toString();
                        WorkInfo.State state = workSpecDao.getState(workSpecId);
                        // A null state means no spec with this id exists, and a finished state
                        // means the worker has already returned its result; both end the future
                        // with the exception below.
                        if (state == null || state.isFinished()) {
                            // This Exception will be returned as part of the output ListenableFuture.
                            throw new IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                        } else {
                            foregroundProcessor.startForeground(workSpecId, foregroundInfo);
                            Intent intent = SystemForegroundDispatcher.createNotifyIntent(context, workSpecId, foregroundInfo);
                            context.startService(intent);
                        }
                    }

                    // for both success and cancelled cases, complete the future.
                    future.set(null);
                } catch (Throwable throwable) {
                    // Catching Throwable keeps any failure from escaping the executor thread and
                    // makes sure the future always completes.
                    future.setException(throwable);
                }
            }
        });

        return future;
    }
}
