/*
 * Creates EncryptedDataSource instances that share the listener, key string, IV array and
 * DownloadTask given at construction. Each createDataSource call builds a fresh source and keeps
 * it in the public source field, which therefore refers to the latest one.
 */
package media.stream;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

public class EncryptedDataSourceFactory implements DataSource.Factory {
    private TransferListener transferListener;
    private String key;
    private byte[] iv;
    private DownloadTask downloadTask;
    public EncryptedDataSource source;

    public EncryptedDataSourceFactory(
            TransferListener transferListener, String keyCode, byte[] IV, DownloadTask downloadTask) {
        this.transferListener = transferListener;
        this.key = keyCode;
        this.iv = IV;
        this.downloadTask = downloadTask;
    }

    @Override
    public EncryptedDataSource createDataSource() {
        source = new EncryptedDataSource(transferListener, key, iv, downloadTask);
        return source;
    }
}
