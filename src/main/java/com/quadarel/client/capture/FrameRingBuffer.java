package com.quadarel.client.capture;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Thread-safe ring buffer for captured frames.
 * Stores fixed capacity of recent frames in memory.
 * Automatically overwrites oldest frames when full.
 */
@Environment(EnvType.CLIENT)
public class FrameRingBuffer {
    /**
     * Slot writeIndex holds the oldest frame once count reaches capacity.
     */
    private final CapturedFrame[] buffer;
    private final int capacity;
    private int writeIndex = 0;
    private int count = 0;
    private final Object lock = new Object();

    /**
     * The capacity must be positive, because push takes the index modulo capacity.
     */
    public FrameRingBuffer(int capacity) {
        this.capacity = capacity;
        this.buffer = new CapturedFrame[capacity];
    }

    /**
     * Add a frame to the buffer. Overwrites oldest frame if full.
     */
    public void push(CapturedFrame frame) {
        synchronized (lock) {
            buffer[writeIndex] = frame;
            // Example: with capacity 3, writes go to slots 0, 1, 2, 0, and so on.
            writeIndex = (writeIndex + 1) % capacity;
            if (count < capacity) {
                // The count stops at capacity, while older frames are overwritten.
                count++;
            }
        }
    }

    /**
     * Get snapshot of all frames in chronological order (oldest to newest).
     */
    public List<CapturedFrame> snapshot() {
        synchronized (lock) {
            // The list is a copy, but the frames are shared, not cloned.
            List<CapturedFrame> frames = new ArrayList<>(count);

            if (count == 0) {
                return frames;
            }

            // If buffer not full yet, start from index 0
            // If buffer full, start from current writeIndex (oldest frame)
            int startIndex = (count < capacity) ? 0 : writeIndex;

            for (int i = 0; i < count; i++) {
                int idx = (startIndex + i) % capacity;
                // Defensive only. Slots below count are always filled by push.
                if (buffer[idx] != null) {
                    frames.add(buffer[idx]);
                }
            }

            return frames;
        }
    }

    /**
     * Clear all frames from buffer
     */
    public void clear() {
        synchronized (lock) {
            // Slots are nulled so the cleared frames can be garbage collected.
            for (int i = 0; i < capacity; i++) {
                buffer[i] = null;
            }
            writeIndex = 0;
            count = 0;
        }
    }

    /**
     * Get current number of frames in buffer
     */
    public int getCount() {
        synchronized (lock) {
            return count;
        }
    }

    /**
     * Get buffer capacity
     */
    public int getCapacity() {
        return capacity;
    }

    /**
     * Estimate total memory usage in bytes
     */
    public long getEstimatedMemoryUsage() {
        synchronized (lock) {
            long total = 0;
            for (int i = 0; i < capacity; i++) {
                if (buffer[i] != null) {
                    total += buffer[i].getEstimatedMemorySize();
                }
            }
            return total;
        }
    }
}
