/*
 * Keeps a rolling window of recent game frames in memory and hands them to the video exporter on
 * request. On each rendered frame, onFrameRendered throttles to the configured rate and starts an
 * asynchronous readback of the framebuffer into a pixel-pack buffer (PBO), which is queued. Twenty
 * calls later the PBO is mapped and its bytes copied, and a single worker thread downscales and
 * flips them into a frame for the ring buffer. onDeathScreenOpened pauses new captures while
 * queued readbacks still drain, exportSavedFrames snapshots the ring on the same worker, and
 * resumeCapture empties the ring and restarts capture. initialize must run before any other
 * method, and the GL calls need the thread that owns the GL context.
 */
package com.quadarel.client.capture;

import com.quadarel.QuadaRel;
import com.quadarel.client.config.QuadaRelConfig;
import com.quadarel.client.export.VideoExporter;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_310;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL43C;

@Environment(EnvType.CLIENT)
public class FrameCaptureManager {

    /**
     * One readback in flight: the PBO receiving the pixels, the source and downscaled sizes, and
     * how many processPboQueue calls it has waited.
     */
    @Environment(EnvType.CLIENT)
    private static class PboTask {
        int pboId;
        int width;
        int height;
        int targetWidth;
        int targetHeight;
        long captureTime;
        int framesWaited;

        PboTask(int pboId, int width, int height, int targetWidth, int targetHeight, long captureTime) {
            this.pboId = pboId;
            this.width = width;
            this.height = height;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            this.captureTime = captureTime;
            this.framesWaited = 0;
        }
    }

    /**
     * Created on the first call to getInstance and shared by every caller afterwards.
     */
    private static FrameCaptureManager INSTANCE;

    private FrameRingBuffer ringBuffer;
    private VideoExporter videoExporter;
    private QuadaRelConfig config;

    private long lastCaptureTimeNanos = 0;
    private long captureIntervalNanos;
    private boolean active = false;
    private boolean paused = false;
    /**
     * Incremented on the worker thread and read elsewhere, hence volatile; droppedFrames is only
     * touched on the capture path.
     */
    private volatile int totalCapturedFrames = 0;
    private int droppedFrames = 0;

    private ExecutorService compressionExecutor;
    /**
     * Readbacks in capture order, so the head is always the oldest; only methods that also issue
     * GL calls touch it.
     */
    private final Queue<PboTask> pboQueue = new LinkedList<>();
    /**
     * Idle PBO names kept for reuse, at most three (see processPboQueue).
     */
    private final ConcurrentLinkedQueue<Integer> pboPool = new ConcurrentLinkedQueue<>();

    private int lastFbWidth = 0;
    private int lastFbHeight = 0;

    private FrameCaptureManager() {
    }

    public static FrameCaptureManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FrameCaptureManager();
        }
        return INSTANCE;
    }

    public void initialize() {
        this.config = QuadaRelConfig.getInstance();
        this.config.validate();
        this.ringBuffer = new FrameRingBuffer(config.getBufferCapacity());
        this.videoExporter = new VideoExporter();

        // Example: captureFps 30 gives an interval of 33,333,333 ns.
        this.captureIntervalNanos = 1_000_000_000L / config.captureFps;
        this.active = config.enabled;

        // Calling initialize again replaces the worker, interrupting whatever the old one was
        // running.
        if (compressionExecutor != null) {
            compressionExecutor.shutdownNow();
        }

        // A single worker runs conversions and exports one at a time in submission order; once
        // five tasks are waiting, a new submission drops the oldest waiting one.
        compressionExecutor = new ThreadPoolExecutor(
                1, 1,
                0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<>(5),
                r -> {
                    Thread t = new Thread(r, "QuadaRel-Compression-Thread");
                    // Daemon, so the worker never keeps the JVM alive on exit.
                    t.setDaemon(true);
                    return t;
                },
                new ThreadPoolExecutor.DiscardOldestPolicy());

        clearPboPool();
    }

    /**
     * Deletes pooled and in-flight PBOs and drops recycled byte arrays; PBO storage is sized to
     * the framebuffer only when created, so old buffers cannot serve a new size.
     */
    private void clearPboPool() {
        Integer pboId;
        while ((pboId = pboPool.poll()) != null) {
            GL15.glDeleteBuffers(pboId);
        }
        for (PboTask task : pboQueue) {
            GL15.glDeleteBuffers(task.pboId);
        }
        pboQueue.clear();
        byteBufferPool.clear();
    }

    /**
     * End of the capture window in damage-only mode, extended on every health drop.
     */
    private long stopRecordingTimeNanos = 0;
    /**
     * -1 means no baseline health has been read yet.
     */
    private float lastHealth = -1.0f;

    public void onFrameRendered() {
        if (!active)
            return;
        if (paused) {
            // While the death screen shows, readbacks queued before the death still reach the buffer.
            processPboQueue();
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) {
            // Resetting here makes the first health reading after the player returns a fresh
            // baseline instead of a false hit.
            lastHealth = -1.0f;
            return;
        }

        long now = System.nanoTime();

        if (config.recordOnDamageOnly) {
            float currentHealth = mc.field_1724.method_6032();
            if (lastHealth == -1.0f) {
                lastHealth = currentHealth;
            }
            // Example: with recordAfterDamageSeconds 5, a hit at time t keeps capture going until
            // t + 5 s, and each further hit pushes the end later.
            if (currentHealth < lastHealth) {
                stopRecordingTimeNanos = now + config.recordAfterDamageSeconds * 1_000_000_000L;
            }
            lastHealth = currentHealth;
        }

        // Drained before the damage-only gate, so readbacks already started still complete once
        // capture stops.
        processPboQueue();

        // In damage-only mode nothing is captured past the trail that follows the last hit.
        if (config.recordOnDamageOnly && now > stopRecordingTimeNanos)
            return;

        // Example: at 144 rendered fps and a 30 fps capture rate, about every fifth frame passes,
        // since five frames of 6.9 ms exceed 33.3 ms.
        if (now - lastCaptureTimeNanos < captureIntervalNanos)
            return;
        // Set before capturing, so a failing capture still waits a full interval before the next
        // try.
        lastCaptureTimeNanos = now;

        try {
            captureCurrentFrame(now);
        } catch (Exception e) {
            droppedFrames++;
            // Logs on the 1st, 101st, 201st and later such failures, keeping repeated errors from
            // flooding the log.
            if (droppedFrames % 100 == 1) {
                QuadaRel.LOGGER.warn("[{}] Frame capture failed ({} dropped): {}", QuadaRel.MOD_NAME,
                        droppedFrames, e.toString());
            }
        }
    }

    public void onDeathScreenOpened() {
        if (!active)
            return;
        paused = true;
    }

    public void exportSavedFrames() {
        if (!active || videoExporter.isExporting())
            return;

        // Run on the worker so the snapshot is taken only after conversions queued earlier have
        // pushed their frames.
        compressionExecutor.submit(() -> {
            List<CapturedFrame> frames = ringBuffer.snapshot();
            if (frames.isEmpty())
                return;

            CompletableFuture<Path> future = videoExporter.exportAsync(frames);
            // A null path produces no chat message; the message itself is handed to mc.execute
            // rather than sent from the callback thread.
            future.thenAccept(path -> {
                if (path != null) {
                    class_310 mc = class_310.method_1551();
                    if (mc != null && config.showDeathNotification) {
                        mc.execute(() -> {
                            mc.field_1705.method_1743().method_1812(
                                    class_2561.method_43470("§c§l[Last Breathes] " + path.getFileName()));
                        });
                    }
                }
            });
        });
    }

    public void resumeCapture() {
        if (!active || !paused)
            return;
        // Clearing drops the frames before the death, so the next export holds only what is
        // captured after resuming.
        ringBuffer.clear();
        paused = false;
        QuadaRel.LOGGER.info("[{}] Record resuming...", QuadaRel.MOD_NAME);
    }

    /**
     * Recycled pixel arrays, at most ten; an array is reused only when its length matches the next
     * readback.
     */
    private final ConcurrentLinkedQueue<byte[]> byteBufferPool = new ConcurrentLinkedQueue<>();

    /**
     * Reads back PBOs that have waited enough frames for the GPU transfer to complete.
     */
    private void processPboQueue() {
        // Ages every pending readback by one call; the loop below stops at the first that is not
        // ready, relying on capture order.
        for (PboTask task : pboQueue) {
            task.framesWaited++;
        }

        // Waiting twenty calls, about twenty rendered frames, gives the GPU time to finish the
        // transfer so mapping does not stall.
        while (!pboQueue.isEmpty() && pboQueue.peek().framesWaited >= 20) {
            PboTask task = pboQueue.poll();

            GL15.glBindBuffer(GL43C.GL_PIXEL_PACK_BUFFER, task.pboId);
            // If mapping yields null the frame is skipped, but the PBO is still unbound and
            // recycled below.
            ByteBuffer buffer = GL15.glMapBuffer(GL43C.GL_PIXEL_PACK_BUFFER, GL15.GL_READ_ONLY);

            if (buffer != null) {
                // Example: 1920 x 1080 at 4 bytes per pixel needs 8,294,400 bytes.
                int expectedSize = task.width * task.height * 4;
                byte[] rawPixels = byteBufferPool.poll();
                if (rawPixels == null || rawPixels.length != expectedSize) {
                    rawPixels = new byte[expectedSize];
                }
                // Copied into a heap array because the mapped memory is invalid after unmapping,
                // and the worker runs later.
                buffer.get(rawPixels);
                GL15.glUnmapBuffer(GL43C.GL_PIXEL_PACK_BUFFER);

                final byte[] finalRawPixels = rawPixels;
                compressionExecutor.submit(() -> {
                    try {
                        int[] rgbPixels = convertAndFlipPixels(finalRawPixels, task.width, task.height,
                                task.targetWidth, task.targetHeight);
                        if (rgbPixels != null && rgbPixels.length > 0) {
                            CapturedFrame frame = new CapturedFrame(rgbPixels, task.captureTime, task.targetWidth,
                                    task.targetHeight);
                            ringBuffer.push(frame);
                            totalCapturedFrames++;
                        }
                    } catch (Exception e) {
                        QuadaRel.LOGGER.error("PBO Processing Error", e);
                    } finally {
                        // Returned to the pool even when conversion fails, as long as fewer than
                        // ten are held.
                        if (byteBufferPool.size() < 10)
                            byteBufferPool.offer(finalRawPixels);
                    }
                });
            }

            GL15.glBindBuffer(GL43C.GL_PIXEL_PACK_BUFFER, 0);

            // Keeps at most three idle PBOs; surplus ones are deleted so GPU memory does not grow.
            if (pboPool.size() < 3) {
                pboPool.offer(task.pboId);
            } else {
                GL15.glDeleteBuffers(task.pboId);
            }
        }
    }

    /**
     * Only starts the transfer; no pixels reach the CPU here, processPboQueue collects them later.
     */
    private void captureCurrentFrame(long captureTime) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1687 == null)
            return;

        class_276 framebuffer = mc.method_1522();
        if (framebuffer == null)
            return;

        int fbWidth = framebuffer.field_1482;
        int fbHeight = framebuffer.field_1481;

        if (fbWidth <= 0 || fbHeight <= 0)
            return;

        // A resize discards every PBO because each was allocated at the old size.
        if (fbWidth != lastFbWidth || fbHeight != lastFbHeight) {
            clearPboPool();
            lastFbWidth = fbWidth;
            lastFbHeight = fbHeight;
        }

        // Example: a 1920-wide framebuffer at scale 0.25 gives 480. The encoder takes only even
        // sizes, so odd ones are rounded down, with a minimum of 2.
        int targetWidth = Math.max(2, (int) (fbWidth * config.resolutionScale) & ~1);
        // Same rounding as the width: 1082 at scale 0.5 gives 541, rounded down to 540.
        int targetHeight = Math.max(2, (int) (fbHeight * config.resolutionScale) & ~1);

        Integer pboId = pboPool.poll();
        if (pboId == null) {
            pboId = GL15.glGenBuffers();
            GL15.glBindBuffer(GL43C.GL_PIXEL_PACK_BUFFER, pboId);
            // The size is computed in long so the multiplication cannot overflow int.
            GL15.glBufferData(GL43C.GL_PIXEL_PACK_BUFFER, (long) fbWidth * fbHeight * 4, GL15.GL_STREAM_READ);
        } else {
            GL15.glBindBuffer(GL43C.GL_PIXEL_PACK_BUFFER, pboId);
        }

        framebuffer.method_35610();
        // With a pack buffer bound, 0L is an offset into that buffer, so the call returns without
        // waiting; BGRA puts blue first in memory, which convertAndFlipPixels relies on.
        GL11.glReadPixels(0, 0, fbWidth, fbHeight, GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, 0L);
        framebuffer.method_1242();

        // Unbinding keeps later pixel reads from writing into this PBO.
        GL15.glBindBuffer(GL43C.GL_PIXEL_PACK_BUFFER, 0);

        // The source size is stored because the worker needs it to index the byte array.
        pboQueue.add(new PboTask(pboId, fbWidth, fbHeight, targetWidth, targetHeight, captureTime));
    }

    /**
     * Nearest-neighbour downscale with a vertical flip, since GL rows run bottom to top; output
     * pixels are 0xRRGGBB with alpha dropped. Example: 1920 to 480 gives xRatio 4, so target x 10
     * reads source x 40, and target row 0 reads the last source row.
     */
    private int[] convertAndFlipPixels(byte[] rawPixels, int srcWidth, int srcHeight, int targetWidth,
            int targetHeight) {
        int[] result = new int[targetWidth * targetHeight];

        float xRatio = (float) srcWidth / targetWidth;
        float yRatio = (float) srcHeight / targetHeight;

        for (int y = 0; y < targetHeight; y++) {
            int srcY = (int) (y * yRatio);
            int flippedSrcY = srcHeight - 1 - srcY;
            int dstOffset = y * targetWidth;
            int srcRowOffset = flippedSrcY * srcWidth * 4;

            for (int x = 0; x < targetWidth; x++) {
                int srcX = (int) (x * xRatio);
                int srcOffset = srcRowOffset + srcX * 4;

                int b = rawPixels[srcOffset] & 0xFF;
                int g = rawPixels[srcOffset + 1] & 0xFF;
                int r = rawPixels[srcOffset + 2] & 0xFF;

                result[dstOffset++] = (r << 16) | (g << 8) | b;
            }
        }
        return result;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * False before initialize has created the exporter.
     */
    public boolean isExporting() {
        return videoExporter != null && videoExporter.isExporting();
    }

    /**
     * These getters return 0 before initialize has created the ring buffer.
     */
    public int getBufferedFrameCount() {
        return ringBuffer != null ? ringBuffer.getCount() : 0;
    }

    public int getBufferCapacity() {
        return ringBuffer != null ? ringBuffer.getCapacity() : 0;
    }

    public int getTotalCapturedFrames() {
        return totalCapturedFrames;
    }

    public long getEstimatedMemoryUsage() {
        return ringBuffer != null ? ringBuffer.getEstimatedMemoryUsage() : 0;
    }
}
