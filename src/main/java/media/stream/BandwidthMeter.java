package media.stream;

import android.os.Handler;

public interface BandwidthMeter {

    interface BandwidthListener {

        void onBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate);
    }

    TransferListener getTransferListener();

    void addListener(Handler eventHandler, BandwidthListener listener);

    void removeListener(BandwidthListener listener);
}
