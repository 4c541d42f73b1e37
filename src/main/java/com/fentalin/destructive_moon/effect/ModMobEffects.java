/*
 * Registers the mod's single mob effect, blood moon gaze, through a Forge deferred register for
 * the destructive_moon namespace. The supplier builds a harmful effect tinted dark red when the
 * registry fires, and BLOOD_MOON_GAZE.get() resolves that instance afterwards.
 */
package com.fentalin.destructive_moon.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 模组药水效果注册
 */
public class ModMobEffects {

    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "destructive_moon");

    // 血月注视效果
    public static final RegistryObject<BloodMoonGazeEffect> BLOOD_MOON_GAZE =
            MOB_EFFECTS.register("blood_moon_gaze",
                    () -> new BloodMoonGazeEffect(
                            MobEffectCategory.HARMFUL,
                            0x8B0000 // 暗红色 DarkRed
                    ));

    /**
     * Must be given the mod event bus during setup, or the deferred register never fires and the
     * effect is never registered.
     */
    public static void register(IEventBus eventBus) {
        MOB_EFFECTS.register(eventBus);
    }
}
