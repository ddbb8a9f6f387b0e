/*
 * Encodes a list of captured frames into an MP4 file with JCodec on one background daemon thread,
 * so the caller gets a future instead of waiting. exportAsync rejects empty input and overlapping
 * exports, then hands the list to doExport, which writes one timestamped file under the configured
 * output directory and returns its path. Failures complete the future with null rather than
 * exceptionally, and the shared exporting flag is cleared when each run ends.
 */
package com.quadarel.client.export;

import com.quadarel.QuadaRel;
import com.quadarel.client.capture.CapturedFrame;
import com.quadarel.client.config.QuadaRelConfig;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;
import org.jcodec.scale.AWTUtil;

/**
 * Yakalanan kareleri JCodec kullanarak saf Java ile MP4 videosuna dönüştüren sınıf.
 * Asenkron olarak çalışır — ana oyun thread'ini bloklamaz.
 */
@Environment(EnvType.CLIENT)
public class VideoExporter {

    /**
     * The pattern uses only digits, hyphens and an underscore, so the formatted timestamp can be
     * embedded directly in a file name.
     */
    private static final DateTimeFormatter FILE_DATE_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    /**
     * True from the moment an export is accepted until its worker finishes. exportAsync claims it
     * atomically and isExporting reads it.
     */
    private final AtomicBoolean exporting = new AtomicBoolean(false);
    /**
     * A single worker runs exports one at a time. Marking the thread as a daemon keeps it from
     * holding the JVM open at shutdown.
     */
    private final ExecutorService exportExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "QuadaRel-Export");
        t.setDaemon(true);
        return t;
    });

    /**
     * Yakalanan kareleri MP4 video dosyasına asenkron olarak aktarır.
     */
    public CompletableFuture<Path> exportAsync(List<CapturedFrame> frames) {
        // When there is nothing to encode, callers get a null path rather than an exception.
        if (frames == null || frames.isEmpty()) {
            QuadaRel.LOGGER.warn("[{}] No frames to export!", QuadaRel.MOD_NAME);
            return CompletableFuture.completedFuture(null);
        }

        // getAndSet tests and claims the flag in one step, so of two racing calls only one
        // proceeds. The other returns null at once instead of queuing.
        if (exporting.getAndSet(true)) {
            QuadaRel.LOGGER.warn("[{}] An export process is already in progress!", QuadaRel.MOD_NAME);
            return CompletableFuture.completedFuture(null);
        }

        return CompletableFuture.supplyAsync(() -> {
            try {
                // doExport catches its own encoding errors, so this catch covers failures before
                // encoding starts, such as creating the output directory.
                return doExport(frames);
            } catch (Exception e) {
                QuadaRel.LOGGER.error("[{}] Error during export!", QuadaRel.MOD_NAME, e);
                return null;
            } finally {
                // The flag is cleared in finally, so a failed export cannot leave the exporter
                // permanently busy.
                exporting.set(false);
            }
        }, exportExecutor);
    }

    /**
     * Gerçek encoding işlemi — JCodec ile MP4 dosyası oluşturur.
     */
    private Path doExport(List<CapturedFrame> frames) throws IOException {
        // Settings are read at export time, so the playback rate is the current captureFps, which
        // may differ from the rate the frames were captured at.
        QuadaRelConfig config = QuadaRelConfig.getInstance();

        // Çıktı dosya yolunu oluştur
        Path outputDir = config.getOutputPath();
        Files.createDirectories(outputDir);

        String timestamp = LocalDateTime.now().format(FILE_DATE_FORMAT);
        String fileName = String.format("death_%s.mp4", timestamp);
        File outputFile = outputDir.resolve(fileName).toFile();

        // The first frame's size is used only for the log lines. Each frame below builds its image
        // from its own dimensions.
        CapturedFrame firstFrame = frames.get(0);
        int width = firstFrame.getWidth();
        int height = firstFrame.getHeight();

        QuadaRel.LOGGER.info("========================");
        QuadaRel.LOGGER.info("[{}] >>> VIDEO EXPORT STARTED! (MP4) <<<", QuadaRel.MOD_NAME);
        QuadaRel.LOGGER.info("[{}] Frames: {} | Size: {}x{} | FPS: {}",
                QuadaRel.MOD_NAME, frames.size(), width, height, config.captureFps);
        QuadaRel.LOGGER.info("[{}] Target: {}", QuadaRel.MOD_NAME, outputFile.getAbsolutePath());
        QuadaRel.LOGGER.info("========================");

        long startTime = System.currentTimeMillis();

        // The channel is closed by finish, and here too when encoding fails before it.
        try (FileChannelWrapper channel = NIOUtils.writableChannel(outputFile)) {
            // The frame rate sets playback length: 100 frames at captureFps 10 give a 10 second
            // video.
            SequenceEncoder encoder = SequenceEncoder.createWithFps(channel, Rational.R(config.captureFps, 1));

            for (int i = 0; i < frames.size(); i++) {
                CapturedFrame frame = frames.get(i);

                // BufferedImage dönüşümü
                BufferedImage bufferedImage = new BufferedImage(
                        frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
                
                // A TYPE_INT_RGB image is backed by one int array, so a bulk copy fills it without
                // per-pixel calls. The copy length comes from the frame's own pixel array.
                int[] destPixels = ((DataBufferInt) bufferedImage.getRaster().getDataBuffer()).getData();
                System.arraycopy(frame.getRgbPixels(), 0, destPixels, 0, frame.getRgbPixels().length);

                Picture picture = AWTUtil.fromBufferedImage(bufferedImage, ColorSpace.RGB);
                encoder.encodeNativeFrame(picture);

                // Progress is logged every 50 frames and on the last frame. With 120 frames it
                // reports 41% at 50, 83% at 100 and 100% at 120.
                if ((i + 1) % 50 == 0 || i == frames.size() - 1) {
                    int percent = (int) ((i + 1) / (float) frames.size() * 100);
                    QuadaRel.LOGGER.info("[{}] Export progressing... %{} ({}/{})",
                            QuadaRel.MOD_NAME, percent, i + 1, frames.size());
                }
            }

            // finish completes the file after the last frame. It is skipped when any frame throws,
            // and the catch below then returns null.
            encoder.finish();
        } catch (Exception e) {
            QuadaRel.LOGGER.error("[{}] MP4 Export error!", QuadaRel.MOD_NAME, e);
            return null;
        }

        // startTime is taken after directory creation and logging, so the elapsed time covers only
        // encoding and finishing.
        long elapsed = System.currentTimeMillis() - startTime;
        long fileSize = outputFile.length();

        QuadaRel.LOGGER.info("========================");
        QuadaRel.LOGGER.info("[{}] >>> VIDEO EXPORT COMPLETED! <<<", QuadaRel.MOD_NAME);
        QuadaRel.LOGGER.info("[{}] File: {}", QuadaRel.MOD_NAME, outputFile.getName());
        // Bytes are divided by 1,048,576 and printed with two decimals, so 3,145,728 bytes shows
        // as 3.00.
        QuadaRel.LOGGER.info("[{}] Size: {} MB | Duration: {} ms",
                QuadaRel.MOD_NAME, String.format("%.2f", (double) fileSize / (1024 * 1024)), elapsed);
        QuadaRel.LOGGER.info("========================");

        return outputFile.toPath();
    }

    /**
     * This reads the flag, so it stays true until the worker's finally block runs, just after the
     * result has been computed.
     */
    public boolean isExporting() {
        return exporting.get();
    }
}
