/*
 * Stops one work spec inside a single WorkDatabase transaction and logs the Processor's result.
 * With forceStop it calls stopForegroundWork. Otherwise it first resets a RUNNING stored state to
 * ENQUEUED when the spec is not enqueued in the foreground, then calls stopWork.
 */
package app.work;

import androidx.work.Logger;
import androidx.work.WorkInfo;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpecDao;

public class StopWorkRunnable implements Runnable {
    private static final String TAG = Logger.tagWithPrefix("StopWorkRunnable");
    private final WorkManagerImpl processor;

    private final String workSpecId;
    private final boolean forceStop;

    public StopWorkRunnable(WorkManagerImpl processor, String workSpecId, boolean forceStop) {
        this.processor = processor;
        this.workSpecId = workSpecId;
        this.forceStop = forceStop;
    }

    @Override
    public void run() {
        WorkDatabase workDatabase = processor.getWorkDatabase();
        Processor workProcessor = processor.getProcessor();
        WorkSpecDao workSpecDao = workDatabase.workSpecDao();
        workDatabase.beginTransaction();
        try {
            boolean isEnqueued = workProcessor.isEnqueuedInForeground(workSpecId);
            boolean result;
            if (forceStop) {
                result = processor.getProcessor().stopForegroundWork(workSpecId);
            } else {
                if (!isEnqueued) {
                    // Only specs not held in the foreground have their stored state moved back
                    // from RUNNING to ENQUEUED; other states are left unchanged.
                    if (workSpecDao.getState(workSpecId) == WorkInfo.State.RUNNING) {
                        workSpecDao.setState(WorkInfo.State.ENQUEUED, workSpecId);
                    }
                }
                result = processor.getProcessor().stopWork(workSpecId);
            }
            Logger.get().debug(TAG, String.format("StopWorkRunnable for %s; Processor.stopWork = %s",
                    workSpecId,
                    result));
            workDatabase.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached, so an exception
            // from the processor rolls back the state change.
            workDatabase.endTransaction();
        }
    }
}
