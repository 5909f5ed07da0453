package media.stream;

import android.net.Uri;

import events.ListenerRegistry;

import java.util.List;
import java.util.Map;

public interface DataSource {
    void addTransferListener(ListenerRegistry l);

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
