package com.quadarel.client.mixin;

import com.quadarel.client.capture.FrameCaptureManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to GameRenderer to track when frames are rendered.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class GameRendererMixin {
    
    /**
     * TAIL injects only before the method's final return, so a call that leaves through an earlier
     * return does not notify the capture manager.
     */
    @Inject(method = "method_3192", at = @At("TAIL"))
    private void quadarel$onRenderEnd(CallbackInfo ci) {
        // The manager is notified once per call that reaches the end of method_3192.
        FrameCaptureManager.getInstance().onFrameRendered();
    }
}
