package media.stream;

/** Allocates media data buffers of uniform length. */
public interface Allocator {

    void trim();

    void release(Allocation[] allocations);

    void release(Allocation allocation);

    Allocation allocate();

    int getIndividualAllocationLength();
}
