/*
 * Declares a readable data source that is opened with a DataSpec, read with read2 into a buffer,
 * and closed, with transfer listeners, response headers, a URI and a factory.
 */
package media.stream;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.List;
import java.util.Map;

public interface DataSource {
    void addTransferListener(TransferListener l);

    /**
     * Opening and reading signal failure only as EncryptedDataSource.DecryptionException.
     */
    long open(DataSpec dataSpec) throws EncryptedDataSource.DecryptionException;

    int read2(byte[] buffer, int offset, int readLength) throws EncryptedDataSource.DecryptionException;

    void close();

    Map<String, List<String>> getResponseHeaders();

    void removeTransferListener(TransferListener transferListeners);

    Uri getUri();

    interface DataSourceFactory {
        DataSource createDataSource();
    }
}
