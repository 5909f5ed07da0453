package media.stream;

import com.google.android.exoplayer2.upstream.Allocation;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.util.Arrays;

/**
 * The default implementation of {@link Allocator}.
 */
public final class DefaultAllocator implements Allocator {

    /**
     * Set from trimOnReset; reset() only lowers the target when this is true.
     */
    private final boolean releaseEnabled;
    private final int individualAllocationLength;
    private final byte[] initialAllocationBlock;
    /**
     * Reused by release(Allocation) so a single release needs no new array; only touched while
     * holding this object's monitor.
     */
    private final Allocation[] singleAllocationHolder;

    private int targetBufferSize;
    private int allocatedCount;
    private int availableCount;
    private Allocation[] availableAllocations;


    /**
     * @param trimOnReset Whether the allocator's footprint should be trimmed on {@link #reset()}.
     * @param individualAllocationLength The length of individual {@link Allocation}s produced by the
     *     allocator.
     */
    public DefaultAllocator(boolean trimOnReset, int individualAllocationLength) {
        this(trimOnReset, individualAllocationLength, 0);
    }

    /**
     * @param trimOnReset Whether the allocator's footprint should be trimmed on {@link #reset()}.
     * @param individualAllocationLength The length of individual {@link Allocation}s produced by the
     *     allocator.
     * @param initialAllocationCount The number of allocations to preemptively create.
     */
    public DefaultAllocator(
            boolean trimOnReset, int individualAllocationLength, int initialAllocationCount) {
        Assertions.checkArgument(individualAllocationLength > 0);
        Assertions.checkArgument(initialAllocationCount >= 0);
        this.releaseEnabled = trimOnReset;
        this.individualAllocationLength = individualAllocationLength;
        this.availableCount = initialAllocationCount;
        // Leaves 100 spare slots so released allocations fit before the array first has to grow.
        this.availableAllocations = new Allocation[initialAllocationCount + 100];
        if (initialAllocationCount > 0) {
            // All initial allocations share one contiguous array, each at offset i *
            // individualAllocationLength; trim never drops them.
            initialAllocationBlock = new byte[initialAllocationCount * individualAllocationLength];
            for (int i = 0; i < initialAllocationCount; i++) {
                int allocationOffset = i * individualAllocationLength;
                availableAllocations[i] = new Allocation(initialAllocationBlock, allocationOffset);
            }
        } else {
            initialAllocationBlock = null;
        }
        singleAllocationHolder = new Allocation[1];
    }

    @Override
    public synchronized void trim() {
        // Allocations the pool should still hold once handed-out ones are counted, e.g. a
        // 1000-byte target with 256-byte allocations gives ceil 4, minus 1 handed out leaves 3.
        int targetAllocationCount =
                Util.ceilDivide(targetBufferSize, individualAllocationLength) - allocatedCount;
        int targetAvailableAllocationCount = Math.max(0, targetAllocationCount);
        if (targetAvailableAllocationCount >= availableCount) {
            // We're already at or below the target.
            return;
        }
        if (initialAllocationBlock != null) {
            // Some of the available allocations are part of the initial allocation block. We need to
            // leave these allocations in an order that allows the block to be returned in a single call
            // to release, and hence we cannot trim the allocation below the initial allocation count. We
            // move each allocation that needs to be kept to the lowest possible index in the list, and
            // trim allocations above these indexes.
            int lowIndex = 0;
            int highIndex = availableCount - 1;
            // Partitions the pool so allocations backed by the initial block end up below
            // lowIndex, swapping them down from the top.
            while (lowIndex <= highIndex) {
                Allocation lowIndexAllocation = availableAllocations[lowIndex];
                if (lowIndexAllocation.data == initialAllocationBlock) {
                    lowIndex++;
                } else {
                    Allocation highIndexAllocation = availableAllocations[highIndex];
                    if (highIndexAllocation.data != initialAllocationBlock) {
                        highIndex--;
                    } else {
                        availableAllocations[lowIndex] = highIndexAllocation;
                        availableAllocations[highIndex] = lowIndexAllocation;
                        highIndex--;
                        lowIndex++;
                    }
                }
            }
            // Never trims below the initial-block allocations still pooled.
            targetAvailableAllocationCount = Math.max(targetAvailableAllocationCount, lowIndex);
            if (targetAvailableAllocationCount >= availableCount) {
                // We're already at or below the target.
                return;
            }
        }
        // Nulls the dropped slots so their buffers can be garbage collected.
        Arrays.fill(availableAllocations, targetAvailableAllocationCount, availableCount, null);
        availableCount = targetAvailableAllocationCount;
    }

    @Override
    public synchronized void release(Allocation[] allocations) {
        // Grows when the incoming allocations would reach the current capacity, at least doubling
        // it.
        if (availableCount + allocations.length >= availableAllocations.length) {
            availableAllocations =
                    Arrays.copyOf(
                            availableAllocations,
                            Math.max(availableAllocations.length * 2, availableCount + allocations.length));
        }
        for (Allocation allocation : allocations) {
            availableAllocations[availableCount++] = allocation;
        }
        // Callers must release only allocations obtained from allocate(), or this count drifts
        // from the number actually handed out.
        allocatedCount -= allocations.length;
        // Wakes any thread waiting on this allocator's monitor.
        notifyAll();
    }

    @Override
    public synchronized void release(Allocation allocation) {
        singleAllocationHolder[0] = allocation;
        release(singleAllocationHolder);
    }

    @Override
    public synchronized Allocation allocate() {
        allocatedCount++;
        Allocation allocation;
        if (availableCount > 0) {
            // Takes the most recently released allocation and clears its slot.
            allocation = availableAllocations[--availableCount];
            availableAllocations[availableCount] = null;
        } else {
            // With an empty pool a fresh buffer is created; nothing here limits how many are
            // handed out.
            allocation = new Allocation(new byte[individualAllocationLength], 0);
        }
        return allocation;
    }

    /**
     * Calls {@link #setTargetBufferSize(int)} with a value of 0 if trimming on reset is enabled.
     */
    public synchronized void reset() {
        if (releaseEnabled) {
            setTargetBufferSize(0);
        }
    }

    /**
     * Sets the target buffer size in bytes, trimming when the target shrinks.
     *
     * @param targetBufferSize The target buffer size in bytes.
     */
    public synchronized void setTargetBufferSize(int targetBufferSize) {
        // Raising the target never allocates; only a lower target triggers a trim.
        boolean targetBufferBelowOldTarget = targetBufferSize < this.targetBufferSize;
        this.targetBufferSize = targetBufferSize;
        if (targetBufferBelowOldTarget) {
            trim();
        }
    }

    @Override
    public int getIndividualAllocationLength() {
        return individualAllocationLength;
    }

    /**
     * Returns the total number of bytes currently allocated.
     */
    public synchronized int getTotalBytesAllocated() {
        // Counts only handed-out allocations, not pooled ones; e.g. 3 handed out at 65536 bytes
        // each gives 196608.
        return allocatedCount * individualAllocationLength;
    }

}
