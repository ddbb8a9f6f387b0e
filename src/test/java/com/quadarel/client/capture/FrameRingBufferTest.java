package com.quadarel.client.capture;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class FrameRingBufferTest {
    private static List<Long> times(FrameRingBuffer buffer) {
        return buffer.snapshot().stream().map(CapturedFrame::getCaptureTimeNanos).toList();
    }

    @Test
    void keepsTheNewestFramesOldestFirstAndClears() {
        FrameRingBuffer buffer = new FrameRingBuffer(3);
        for (long time = 1; time <= 5; time++) {
            buffer.push(new CapturedFrame(new int[1], time, 1, 1));
        }
        assertEquals(List.of(3L, 4L, 5L), times(buffer));

        buffer.clear();
        assertEquals(List.of(), times(buffer));
        buffer.push(new CapturedFrame(new int[1], 6, 1, 1));
        assertEquals(List.of(6L), times(buffer));
    }
}
