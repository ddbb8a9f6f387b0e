/*
 * Builds the mod's settings screen for ModMenu with Cloth Config. Each entry is seeded from the
 * shared config instance and writes its edited value back into that same object. When the user
 * saves, the saving runnable clamps the values, writes them to the JSON file and reinitializes the
 * frame capture manager so the new settings take effect. The two float settings are shown as
 * integer percentages and converted back to fractions when saved.
 */
package com.quadarel.client.config;

import com.quadarel.client.capture.FrameCaptureManager;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

/**
 * ModMenu entegrasyonu.
 * Cloth Config ile ayarlar ekranı oluşturur.
 */
@Environment(EnvType.CLIENT)
public class QuadaRelModMenu implements ModMenuApi {

    /**
     * ModMenu calls this to get a factory, and the factory builds a fresh screen on each call,
     * reading the config singleton at that moment so every entry starts from the current values.
     */
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> {
            // The lambdas below capture this instance, so edits change the object that every other
            // getInstance caller shares rather than a copy.
            QuadaRelConfig config = QuadaRelConfig.getInstance();

            ConfigBuilder builder = ConfigBuilder.create()
                    .setParentScreen(parent)
                    .setTitle(class_2561.method_43470("Last Breathes Config"));

            // Kaydetme işlemi
            builder.setSavingRunnable(() -> {
                // Clamping comes before saving, so the file on disk and the capture manager only
                // ever see in-range values. The slider bounds below match the ranges validate
                // enforces, so values picked on this screen already pass.
                config.validate();
                // Save writes through the singleton before the capture manager is reinitialized,
                // so the manager reads the new values. A failed write is only logged inside save,
                // so the reinitialization still runs.
                config.save();
                // Ayarlar değiştiğinde yakalama yöneticisini yeniden başlat
                FrameCaptureManager.getInstance().initialize();
            });

            ConfigCategory general = builder.getOrCreateCategory(
                    class_2561.method_43470("General Settings"));

            // Entries appear in the order they are added. The float settings go through percent
            // sliders: resolutionScale 0.5 shows as 50, and a saved 25 becomes 0.25. The int cast
            // on the way in drops any fraction below one percent.
            ConfigEntryBuilder entryBuilder = builder.entryBuilder();

            // ---- Etkin/Devre Dışı ----
            general.addEntry(entryBuilder
                    .startBooleanToggle(class_2561.method_43471("quadarel.config.enabled"), config.enabled)
                    .setDefaultValue(true)
                    .setSaveConsumer(newValue -> config.enabled = newValue)
                    .build());

            // ---- Yakalama FPS ----
            general.addEntry(entryBuilder
                    .startIntSlider(class_2561.method_43471("quadarel.config.capture_fps"),
                            config.captureFps, 5, 60)
                    .setDefaultValue(20)
                    .setTooltip(class_2561.method_43470("Higher FPS = smoother video but more RAM usage."))
                    .setSaveConsumer(newValue -> config.captureFps = newValue)
                    .build());

            // ---- Buffer Süresi ----
            general.addEntry(entryBuilder
                    .startIntSlider(class_2561.method_43471("quadarel.config.buffer_duration"),
                            config.bufferDurationSeconds, 3, 60)
                    .setDefaultValue(10)
                    .setTooltip(class_2561.method_43470("How many seconds to save before death."))
                    .setSaveConsumer(newValue -> config.bufferDurationSeconds = newValue)
                    .build());

            // ---- Çözünürlük Ölçeği ----
            general.addEntry(entryBuilder
                    .startIntSlider(class_2561.method_43471("quadarel.config.resolution_scale"),
                            (int) (config.resolutionScale * 100), 25, 100)
                    .setDefaultValue(50)
                    .setTooltip(class_2561.method_43470("Resolution scale (%). 50% = half size. Lower = better performance."))
                    .setSaveConsumer(newValue -> config.resolutionScale = newValue / 100.0f)
                    .build());

            // ---- JPEG Kalitesi ----
            general.addEntry(entryBuilder
                    .startIntSlider(class_2561.method_43471("quadarel.config.jpeg_quality"),
                            (int) (config.jpegQuality * 100), 10, 100)
                    .setDefaultValue(75)
                    .setTooltip(class_2561.method_43470("JPEG Compression quality (%). Lower = less memory, worse look."))
                    .setSaveConsumer(newValue -> config.jpegQuality = newValue / 100.0f)
                    .build());

            // ---- Sadece Hasarda Kayıt (Dual Buffer) ----
            general.addEntry(entryBuilder
                    .startBooleanToggle(class_2561.method_43471("quadarel.config.record_on_damage"),
                            config.recordOnDamageOnly)
                    .setDefaultValue(true)
                    .setTooltip(class_2561.method_43470("Only record when taking damage. MASSIVE performance boost! (0% CPU when safe)"))
                    .setSaveConsumer(newValue -> config.recordOnDamageOnly = newValue)
                    .build());

            // ---- Hasar Sonrası İz Süresi ----
            general.addEntry(entryBuilder
                    .startIntSlider(class_2561.method_43471("quadarel.config.record_after_damage"),
                            config.recordAfterDamageSeconds, 5, 60)
                    .setDefaultValue(15)
                    .setTooltip(class_2561.method_43470("How many seconds to keep recording after taking damage."))
                    .setSaveConsumer(newValue -> config.recordAfterDamageSeconds = newValue)
                    .build());

            // ---- Bildirim ----
            general.addEntry(entryBuilder
                    .startBooleanToggle(class_2561.method_43471("quadarel.config.show_notification"),
                            config.showDeathNotification)
                    .setDefaultValue(true)
                    .setSaveConsumer(newValue -> config.showDeathNotification = newValue)
                    .build());

            // Each call returns a new screen that is bound to the parent screen ModMenu passed in.
            return builder.build();
        };
    }
}
