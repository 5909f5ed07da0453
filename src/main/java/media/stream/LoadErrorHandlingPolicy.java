/*
 * Declares how failed loads are retried: a delay for each error and a minimum retry count for each
 * data type.
 */
package media.stream;

import java.io.IOException;

public interface LoadErrorHandlingPolicy {

    long getRetryDelayMsFor(
            int dataType,
            long loadDurationMs,
            IOException exception,
            int errorCount);

    int getMinimumLoadableRetryCount(int dataType);
}
