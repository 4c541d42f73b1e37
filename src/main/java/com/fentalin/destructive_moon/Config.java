/*
 * Declares and builds the mod's common config, which has four sections: blood zombie, blood moon
 * gaze, super blood moon and blood shambler. Each section opens with push and closes with pop on
 * one shared builder, so the order of statements in the static block sets each key's path. Every
 * option is a boolean that defaults to true. SPEC is built last, and DestructiveMoon registers it
 * as the COMMON config.
 */
package com.fentalin.destructive_moon;

import net.minecraftforge.common.ForgeConfigSpec;

public final class Config {
    /**
     * Used only while the static block runs, and its current push level decides where each define
     * lands, for example blood_zombie.bloodZombiePersistentTracking.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    // ==================== Blood Zombie 相关配置 ====================
    public static final ForgeConfigSpec.BooleanValue BLOOD_ZOMBIE_PERSISTENT_TRACKING;
    public static final ForgeConfigSpec.BooleanValue BLOOD_ZOMBIE_BLOCK_BREAKING;

    // ==================== Blood Moon Gaze 相关配置 ====================
    public static final ForgeConfigSpec.BooleanValue BLOOD_MOON_ZOMBIE_GAZE_ENABLED;

    // ==================== Super Blood Moon 相关配置 ====================
    public static final ForgeConfigSpec.BooleanValue SUPER_BLOOD_MOON_DAMAGE_TRANSFER;
    public static final ForgeConfigSpec.BooleanValue SUPER_BLOOD_MOON_LIFESTEAL;

    // ==================== Blood Shambler 相关配置 ====================
    public static final ForgeConfigSpec.BooleanValue BLOOD_SHAMBLER_ENABLED;

    /**
     * Package-private so that DestructiveMoon can register it. It is assigned only after every
     * define and pop, so it holds all four sections.
     */
    static final ForgeConfigSpec SPEC;

    static {
        // ==================== Blood Zombie 配置 ====================
        BUILDER.comment("Blood Zombie behavior settings.")
                .push("blood_zombie");

        // Each define returns a live handle, and other code reads the current setting through it
        // instead of a copied boolean.
        BLOOD_ZOMBIE_PERSISTENT_TRACKING = BUILDER
                .comment("Whether Blood Zombies use persistent player tracking during Blood Moons.")
                .translation("destructive_moon.configuration.bloodZombiePersistentTracking")
                .define("bloodZombiePersistentTracking", true);

        BLOOD_ZOMBIE_BLOCK_BREAKING = BUILDER
                .comment("Whether Blood Zombies can break blocks during Blood Moons.")
                .translation("destructive_moon.configuration.bloodZombieBlockBreaking")
                .define("bloodZombieBlockBreaking", true);

        // Every push needs this matching pop before the next section starts, or the later keys
        // would nest under blood_zombie.
        BUILDER.pop();

        // ==================== Blood Moon Gaze 配置 ====================
        BUILDER.comment("Blood Moon Gaze settings.")
                .push("blood_moon_gaze");

        BLOOD_MOON_ZOMBIE_GAZE_ENABLED = BUILDER
                .comment("Whether the Blood Zombie gaze mechanic can apply or refresh Blood Moon Gaze.")
                .translation("destructive_moon.configuration.bloodMoonZombieGazeEnabled")
                .define("bloodMoonZombieGazeEnabled", true);

        BUILDER.pop();

        // ==================== Super Blood Moon 配置 ====================
        BUILDER.comment("Super Blood Moon behavior settings.")
                .push("super_blood_moon");

        SUPER_BLOOD_MOON_DAMAGE_TRANSFER = BUILDER
                .comment("Whether Blood Zombies can transfer incoming damage to nearby normal zombies during a Super Blood Moon.")
                .translation("destructive_moon.configuration.superBloodMoonDamageTransfer")
                .define("superBloodMoonDamageTransfer", true);

        SUPER_BLOOD_MOON_LIFESTEAL = BUILDER
                .comment("Whether Blood Zombies heal from damage dealt during a Super Blood Moon.")
                .translation("destructive_moon.configuration.superBloodMoonLifesteal")
                .define("superBloodMoonLifesteal", true);

        BUILDER.pop();

        // ==================== Blood Shambler 配置 ====================
        BUILDER.comment("Blood Shambler behavior settings.")
                .push("blood_shambler");

        // Each string passed to comment becomes its own comment line above the key in the config
        // file.
        BLOOD_SHAMBLER_ENABLED = BUILDER
                .comment("Whether Blood Shamblers spawn during Blood Moons.",
                        "When disabled, Shamblers will not be spawned by Blood Moon events.",
                        "Spawn eggs and commands are not affected by this setting.")
                .translation("destructive_moon.configuration.bloodShamblerEnabled")
                .define("bloodShamblerEnabled", true);

        BUILDER.pop();

        // Building has to follow the last pop, since the spec is made from whatever the builder
        // has taken in by then.
        SPEC = BUILDER.build();
    }

    /**
     * The class has only static members, so it is never instantiated.
     */
    private Config() {
    }
}
