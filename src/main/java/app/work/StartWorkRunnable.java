/*
 * Holds a work spec id and its runtime extras until run, which asks the WorkManager's Processor to
 * start that work spec with those extras.
 */
package app.work;

import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

public class StartWorkRunnable implements Runnable {
    private WorkManagerImpl processor;
    private String workSpecId;
    private WorkerParameters.RuntimeExtras runtimeExtras;

    public StartWorkRunnable(WorkManagerImpl processor, String workSpecId, WorkerParameters.RuntimeExtras runtimeExtras) {
        this.processor = processor;
        this.workSpecId = workSpecId;
        this.runtimeExtras = runtimeExtras;
    }

    @Override
    public void run() {
        processor.getProcessor().startWork(workSpecId, runtimeExtras);
    }
}
