/*
 * Builds the default ExoPlayer extractors and wraps each one so that, when it reports the media's
 * SeekMap, the map is also stored on the data source the factory holds at that moment. All other
 * extractor and output calls pass straight through, so parsing behaves as it does with the
 * unwrapped set.
 */
package media.stream;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.TrackOutput;

import java.io.IOException;

/**
 * The default extractors, each handing the SeekMap it finds to the factory's current
 * EncryptedDataSource (VideoView_K.isSeekable reads it there as source.seekMap).
 */
public final class SeekMapExtractorsFactory implements ExtractorsFactory {
    private final EncryptedDataSourceFactory dataSourceFactory;

    public SeekMapExtractorsFactory(EncryptedDataSourceFactory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Extractor[] createExtractors() {
        // A fresh set on each call, so each player gets its own extractor instances.
        Extractor[] extractors = new DefaultExtractorsFactory().createExtractors();
        for (int i = 0; i < extractors.length; i++) {
            final Extractor extractor = extractors[i];
            extractors[i] = new Extractor() {
                @Override
                public boolean sniff(ExtractorInput input) throws IOException {
                    return extractor.sniff(input);
                }

                @Override
                public void init(final ExtractorOutput output) {
                    // Only the output is swapped; the inner extractor still writes its tracks into
                    // the real output.
                    extractor.init(new ExtractorOutput() {
                        @Override
                        public TrackOutput track(int id, int type) {
                            return output.track(id, type);
                        }

                        @Override
                        public void endTracks() {
                            output.endTracks();
                        }

                        @Override
                        public void seekMap(SeekMap seekMap) {
                            // The source is read when the map arrives, not when the extractors are
                            // built, so the map goes to whichever source the factory holds then;
                            // with none, storing is skipped.
                            if (dataSourceFactory.source != null) {
                                dataSourceFactory.source.seekMap = seekMap;
                            }
                            // Forwarded in every case so the player still gets seeking.
                            output.seekMap(seekMap);
                        }
                    });
                }

                @Override
                public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
                    return extractor.read(input, seekPosition);
                }

                @Override
                public void seek(long position, long timeUs) {
                    // Seek and release go to the inner extractor unchanged.
                    extractor.seek(position, timeUs);
                }

                @Override
                public void release() {
                    extractor.release();
                }
            };
        }
        return extractors;
    }
}
