package com.quadarel.client.mixin;

import com.quadarel.client.capture.FrameCaptureManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_418;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects into MinecraftClient to detect death screen opening
 * and resume capture when respawning.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class MinecraftClientMixin {
    
    @Inject(method = "method_1507", at = @At("HEAD"))
    private void quadarel$onSetScreen(class_437 screen, CallbackInfo ci) {
        FrameCaptureManager captureManager = FrameCaptureManager.getInstance();
        
        // At HEAD this runs before the new screen is applied. Any screen other than class_418,
        // including null, resumes a paused capture. The exception is an export in progress, where
        // capture stays paused until the export ends.
        if (screen instanceof class_418) {
            // Player died - pause capture
            captureManager.onDeathScreenOpened();
        } else if (captureManager.isPaused() && !captureManager.isExporting()) {
            // Screen changed from death screen (likely respawned) - resume capture
            captureManager.resumeCapture();
        }
    }
}
