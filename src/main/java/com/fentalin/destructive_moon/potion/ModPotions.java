/*
 * Declares three potions that wrap the blood moon gaze effect, in base, long and strong forms, on
 * a deferred register under the "destructive_moon" namespace. The effect is looked up inside each
 * supplier, so ModMobEffects.BLOOD_MOON_GAZE.get() runs when the potion registry fires rather than
 * when this class loads.
 */
package com.fentalin.destructive_moon.potion;

import com.fentalin.destructive_moon.effect.ModMobEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModPotions {

    public static final DeferredRegister<Potion> POTIONS =
            DeferredRegister.create(ForgeRegistries.POTIONS, "destructive_moon");

    /**
     * At 20 ticks per second, 3600 ticks is three minutes.
     */
    private static final int BASE_DURATION = 3600;
    /**
     * The multiplication runs before the division, so the integer result stays exact: 3600 * 8 =
     * 28800, and 28800 / 3 = 9600 ticks, which is eight minutes.
     */
    private static final int LONG_DURATION = BASE_DURATION * 8 / 3;
    /**
     * 3600 / 2 gives 1800 ticks, or ninety seconds. This is traded for amplifier 1 below, which is
     * level II.
     */
    private static final int STRONG_DURATION = BASE_DURATION / 2;

    public static final RegistryObject<Potion> BLOOD_MOON_GAZE =
            POTIONS.register(
                    "blood_moon_gaze",
                    () -> new Potion(
                            "blood_moon_gaze",
                            new MobEffectInstance(
                                    ModMobEffects.BLOOD_MOON_GAZE.get(),
                                    BASE_DURATION,
                                    0
                            )
                    )
            );

    /**
     * All three variants pass the same "blood_moon_gaze" name to Potion and differ only by
     * registry id. The name is what their displayed text is looked up by.
     */
    public static final RegistryObject<Potion> LONG_BLOOD_MOON_GAZE =
            POTIONS.register(
                    "long_blood_moon_gaze",
                    () -> new Potion(
                            "blood_moon_gaze",
                            new MobEffectInstance(
                                    ModMobEffects.BLOOD_MOON_GAZE.get(),
                                    LONG_DURATION,
                                    0
                            )
                    )
            );

    public static final RegistryObject<Potion> STRONG_BLOOD_MOON_GAZE =
            POTIONS.register(
                    "strong_blood_moon_gaze",
                    () -> new Potion(
                            "blood_moon_gaze",
                            new MobEffectInstance(
                                    ModMobEffects.BLOOD_MOON_GAZE.get(),
                                    STRONG_DURATION,
                                    1
                            )
                    )
            );

    /**
     * Must be given the mod event bus before the registry events fire. Otherwise none of the three
     * entries is created, and get() on them fails.
     */
    public static void register(IEventBus eventBus) {
        POTIONS.register(eventBus);
    }
}
