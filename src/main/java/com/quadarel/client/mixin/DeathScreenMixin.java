/*
 * Adds an export button to the class_418 screen at the tail of method_25426, but only while
 * FrameCaptureManager reports capture active; pressing it calls exportSavedFrames, then disables
 * the button and changes its label.
 */
package com.quadarel.client.mixin;

import com.quadarel.client.capture.FrameCaptureManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_418;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the save button to the death screen.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_418.class)
public abstract class DeathScreenMixin extends class_437 {
    
    /**
     * Holds the most recently built button and is replaced each time the injection runs with
     * capture active.
     */
    private class_4185 saveButton;
    
    protected DeathScreenMixin(class_2561 title) {
        super(title);
    }
    
    @Inject(method = "method_25426", at = @At("TAIL"))
    private void quadarel$addSaveButton(CallbackInfo ci) {
        // With capture inactive, nothing is added and the screen keeps its own layout.
        if (!FrameCaptureManager.getInstance().isActive()) {
            return;
        }
        
        // Position the save button horizontally centered, below the respawn buttons
        int buttonWidth = 200;
        int buttonHeight = 20;
        // Centers the 200-wide button: a field_22789 of 400 gives x = 200 - 100 = 100.
        int x = this.field_22789 / 2 - buttonWidth / 2;
        // A field_22790 of 240 gives y = 60 + 120 = 180.
        int y = this.field_22790 / 4 + 120; // Below the respawn buttons
        
        this.saveButton = class_4185.method_46430(
                class_2561.method_43470("\ud83c\udfac Save Last Breathes"),
                button -> {
                    FrameCaptureManager.getInstance().exportSavedFrames();
                    // Disable the button after saving to prevent double-save
                    button.field_22763 = false;
                    // The new label tells the player that the export has started.
                    button.method_25355(class_2561.method_43470("\u23f3 Saving..."));
                }
        )
        .method_46434(x, y, buttonWidth, buttonHeight)
        .method_46431();
        
        this.method_37063(this.saveButton);
    }
}
