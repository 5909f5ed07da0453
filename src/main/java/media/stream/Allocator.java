package media.stream;

import com.google.android.exoplayer2.upstream.Allocation;

/** Allocates media data buffers of uniform length. */
public interface Allocator {

    /**
     * Drops pooled allocations beyond what the current target size needs.
     */
    void trim();

    void release(Allocation[] allocations);

    void release(Allocation allocation);

    Allocation allocate();

    int getIndividualAllocationLength();
}
