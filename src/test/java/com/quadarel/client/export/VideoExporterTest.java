package com.quadarel.client.export;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quadarel.client.capture.CapturedFrame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class VideoExporterTest {
    @Test
    void noFramesASecondExportWhileOneRunsOrAFailedEncodingCompleteWithNull() throws Exception {
        VideoExporter exporter = new VideoExporter();
        assertNull(exporter.exportAsync(List.of()).get());

        List<CapturedFrame> frames = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            frames.add(new CapturedFrame(new int[64 * 48], i, 64, 48));
        }
        var first = exporter.exportAsync(frames);
        assertNull(exporter.exportAsync(frames).get());
        Path clip = first.get(60, TimeUnit.SECONDS);
        assertNotNull(clip);
        assertTrue(Files.size(clip) > 0);

        // A pixel array larger than its frame fails the copy.
        assertNull(exporter.exportAsync(List.of(new CapturedFrame(new int[64 * 49], 0, 64, 48))).get());
    }
}
