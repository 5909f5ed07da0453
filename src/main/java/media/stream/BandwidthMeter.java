/*
 * Declares a meter that exposes a transfer listener and tells listeners, registered with a
 * Handler, each bandwidth sample's elapsed time, byte count and bitrate estimate.
 */
package media.stream;

import android.os.Handler;

import com.google.android.exoplayer2.upstream.TransferListener;

public interface BandwidthMeter {

    interface BandwidthListener {

        void onBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate);
    }

    TransferListener getTransferListener();

    void addListener(Handler eventHandler, BandwidthListener listener);

    void removeListener(BandwidthListener listener);
}
