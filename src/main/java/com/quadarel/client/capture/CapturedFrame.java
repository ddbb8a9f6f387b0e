package com.quadarel.client.capture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Single captured game frame.
 * Contains RGB pixel data at scaled resolution.
 */
@Environment(EnvType.CLIENT)
public class CapturedFrame {
    private final int[] rgbPixels;
    private final long captureTimeNanos;
    private final int width;
    private final int height;

    /**
     * The pixel array is stored as given, so the caller must not reuse or modify it afterwards.
     */
    public CapturedFrame(int[] rgbPixels, long captureTimeNanos, int width, int height) {
        this.rgbPixels = rgbPixels;
        this.captureTimeNanos = captureTimeNanos;
        this.width = width;
        this.height = height;
    }

    public int[] getRgbPixels() {
        return rgbPixels;
    }

    public long getCaptureTimeNanos() {
        return captureTimeNanos;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Estimate memory usage of this frame in bytes.
     */
    public int getEstimatedMemorySize() {
        // Example: a 480x270 frame is 129600 ints, so 518400 + 24 = 518424 bytes. The int result
        // overflows past about 536 million pixels.
        return (rgbPixels.length * 4) + 24; // 4 bytes per int + object overhead
    }
}
