package media.stream;

import com.google.android.exoplayer2.upstream.DataSourceException;
import com.google.android.exoplayer2.upstream.Loader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Default implementation for {@link LoadErrorHandlingPolicy}.
 */
public class DefaultLoadErrorHandlingPolicy implements LoadErrorHandlingPolicy {

    /** The default minimum number of times to retry loading prior to propagating the error. */
    public static final int DEFAULT_MIN_LOADABLE_RETRY_COUNT = 3;

    /** The minimum retry count used for data type 7 when no explicit count was given. */
    public static final int DEFAULT_MIN_LOADABLE_RETRY_COUNT_PROGRESSIVE_LIVE = 6;

    /** The default duration for which a track is blacklisted. */
    public static final long DEFAULT_TRACK_BLACKLIST_MS = 60_000;

    private final int minimumLoadableRetryCount;

    /** Creates an instance that uses the default minimum retry counts. */
    public DefaultLoadErrorHandlingPolicy() {
        // -1 means getMinimumLoadableRetryCount falls back to the per-type defaults.
        this(/* minimumLoadableRetryCount= */ -1);
    }

    /**
     * Creates an instance with a given {@code minimumLoadableRetryCount}.
     *
     * @param minimumLoadableRetryCount The minimum retry count to use.
     */
    public DefaultLoadErrorHandlingPolicy(int minimumLoadableRetryCount) {
        this.minimumLoadableRetryCount = minimumLoadableRetryCount;
    }

    @Override
    public long getRetryDelayMsFor(
            int dataType, long loadDurationMs, IOException exception, int errorCount) {
        // Any other IOException is retried after 1000 ms per prior error: errorCount 1 gives 0, 3
        // gives 2000, and 6 or more is capped at 5000. dataType and loadDurationMs do not affect
        // the delay.
        boolean isFatal = exception instanceof DataSourceException
                || exception instanceof FileNotFoundException
                || exception instanceof Loader.UnexpectedLoaderException;
        // Fatal errors yield the unset time value instead of a retry delay.
        return isFatal ? -9223372036854775807L : Math.min((errorCount - 1) * 1000, 5000);
    }

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        // An explicit count applies to every data type; only the -1 default treats type 7
        // differently.
        return minimumLoadableRetryCount == -1
                ? (dataType == 7
                ? DEFAULT_MIN_LOADABLE_RETRY_COUNT_PROGRESSIVE_LIVE
                : DEFAULT_MIN_LOADABLE_RETRY_COUNT)
                : minimumLoadableRetryCount;
    }
}
