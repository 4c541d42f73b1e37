/*
 * Checks what loading the mod through Forge leaves in place. This covers registry entries under
 * the destructive_moon namespace, RegistryObjects resolving to the mod's own classes, criteria
 * triggers, default attributes, and the creative tab's item order. It also checks client renderers
 * with their texture files, and the common TOML config being written with defaults and reread
 * after an edit. Client and config tests start their own loader runs, and the last run resets the
 * config to defaults for later tests.
 */
package com.fentalin.destructive_moon.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.fentalin.destructive_moon.Config;
import com.fentalin.destructive_moon.Scene;
import com.fentalin.destructive_moon.advancement.ModCriteriaTriggers;
import com.fentalin.destructive_moon.block.BloodBlock;
import com.fentalin.destructive_moon.block.ModBlocks;
import com.fentalin.destructive_moon.effect.BloodMoonGazeEffect;
import com.fentalin.destructive_moon.effect.ModMobEffects;
import com.fentalin.destructive_moon.entity.BloodShamblerEntity;
import com.fentalin.destructive_moon.entity.BloodZombieEntity;
import com.fentalin.destructive_moon.entity.ModEntities;
import com.fentalin.destructive_moon.item.BloodEyeItem;
import com.fentalin.destructive_moon.item.LunarDetectorItem;
import com.fentalin.destructive_moon.item.ModCreativeModeTabs;
import com.fentalin.destructive_moon.item.ModItems;
import com.fentalin.destructive_moon.item.PureEyeItem;
import com.fentalin.destructive_moon.item.ScorchingEyeItem;
import com.fentalin.destructive_moon.recipe.ModRecipes;
import com.fentalin.destructive_moon.recipe.ScorchingEyeGemConversionRecipe;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.BlockItem;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.fml.loading.StandInLoader;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import org.junit.jupiter.api.Test;

/** Issue 2, item 8: what loading the mod the way Forge does leaves registered, rendered and configured. */
class ModLoadingTest {
    /**
     * The namespace used to pick the mod's own entries out of shared registries.
     */
    private static final String MOD = "destructive_moon";

    /**
     * Keeps only keys in the mod's namespace and returns their paths as a set. Vanilla entries are
     * ignored, and order does not matter.
     */
    private static Set<String> modPaths(IForgeRegistry<?> registry) {
        return registry.getEntries().stream().map(e -> e.getKey().m_135782_())
                .filter(id -> id.m_135827_().equals(MOD)).map(ResourceLocation::m_135815_).collect(Collectors.toSet());
    }

    @Test
    void loadingFillsTheRegistriesTriggersAttributesAndTab() {
        try (Scene scene = Scene.start()) {
            assertEquals(Set.of("blood_eye", "pure_eye", "scorching_eye", "lunar_detector", "blood_zombie_spawn_egg",
                    "blood_shambler_spawn_egg", "blood_block"), modPaths(ForgeRegistries.ITEMS));
            assertEquals(Set.of("blood_block"), modPaths(ForgeRegistries.BLOCKS));
            assertEquals(Set.of("blood_zombie", "blood_shambler"), modPaths(ForgeRegistries.ENTITY_TYPES));
            assertEquals(Set.of("blood_moon_gaze"), modPaths(ForgeRegistries.MOB_EFFECTS));
            assertEquals(Set.of("blood_moon_gaze", "long_blood_moon_gaze", "strong_blood_moon_gaze"),
                    modPaths(ForgeRegistries.POTIONS));
            assertEquals(Set.of("scorching_eye_gem_conversion"), modPaths(ForgeRegistries.RECIPE_SERIALIZERS));
            // The tab registry is looked up by its key because it has no ForgeRegistries field
            // here.
            assertEquals(Set.of("destructive_moon_tab"), modPaths(ForgeRegistries.get(Registries.f_279569_)));

            // Each RegistryObject resolves to the mod's own object under its id.
            assertInstanceOf(BloodEyeItem.class, ModItems.BLOOD_EYE.get());
            assertInstanceOf(PureEyeItem.class, ModItems.PURE_EYE.get());
            assertInstanceOf(ScorchingEyeItem.class, ModItems.SCORCHING_EYE.get());
            assertInstanceOf(LunarDetectorItem.class, ModItems.LUNAR_DETECTOR.get());
            assertInstanceOf(ForgeSpawnEggItem.class, ModItems.BLOOD_ZOMBIE_SPAWN_EGG.get());
            assertInstanceOf(ForgeSpawnEggItem.class, ModItems.BLOOD_SHAMBLER_SPAWN_EGG.get());
            assertInstanceOf(BloodBlock.class, ModBlocks.BLOOD_BLOCK.get());
            // The block item wraps the very same block instance, not a copy.
            assertSame(ModBlocks.BLOOD_BLOCK.get(), ((BlockItem) ModBlocks.BLOOD_BLOCK_ITEM.get()).m_40614_());
            assertInstanceOf(BloodZombieEntity.class, ModEntities.BLOOD_ZOMBIE.get().m_20615_(scene.level));
            assertInstanceOf(BloodShamblerEntity.class, ModEntities.BLOOD_SHAMBLER.get().m_20615_(scene.level));
            assertInstanceOf(BloodMoonGazeEffect.class, ModMobEffects.BLOOD_MOON_GAZE.get());
            assertInstanceOf(ScorchingEyeGemConversionRecipe.Serializer.class, ModRecipes.SCORCHING_EYE_GEM_CONVERSION.get());

            // Each trigger is registered under the mod id with the given name, and lookup returns
            // the same instance.
            Map.of("blood_moon_survivor", ModCriteriaTriggers.BLOOD_MOON_SURVIVOR, "gaze_abyss", ModCriteriaTriggers.GAZE_ABYSS,
                    "super_blood_moon_kill", ModCriteriaTriggers.SUPER_BLOOD_MOON_KILL, "purify_blood_moon", ModCriteriaTriggers.PURIFY_BLOOD_MOON)
                    .forEach((name, trigger) -> assertSame(trigger, CriteriaTriggers.m_10584_(new ResourceLocation(MOD, name))));
            // Both entity types have default attributes registered, which spawning them needs.
            assertTrue(DefaultAttributes.m_22301_(ModEntities.BLOOD_ZOMBIE.get()));
            assertTrue(DefaultAttributes.m_22301_(ModEntities.BLOOD_SHAMBLER.get()));

            // The tab's display items are read as a list, so the order is checked as well as the
            // content.
            List<String> tab = ModCreativeModeTabs.DESTRUCTIVE_MOON_TAB.get().m_261235_().stream()
                    .map(stack -> ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_()).toList();
            assertEquals(List.of("blood_eye", "pure_eye", "scorching_eye", "blood_block", "blood_zombie_spawn_egg",
                    "blood_shambler_spawn_egg", "lunar_detector"), tab);
            // A dedicated server registers no renderers.
            assertFalse(EntityRenderers.m_174049_(new EntityRendererProvider.Context()).containsKey(ModEntities.BLOOD_ZOMBIE.get()));
        }
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void theClientRunsItsSetupAndCreatesBothRenderers() throws Exception {
        // System.err is captured only while the client starts, and is restored even if the start
        // fails.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, "UTF-8"));
        Scene scene;
        try {
            scene = Scene.start(Dist.CLIENT, Scene.ALL_MODS);
        } finally {
            System.setErr(err);
        }
        try (scene) {
            // Client setup logs a line starting with "MINECRAFT NAME >> " and followed by a value
            // read from the running client.
            assertTrue(log.toString("UTF-8").contains("MINECRAFT NAME >> " + Minecraft.m_91087_().m_91094_().m_92546_()));
            // A fresh context builds every renderer, so both mod entities must have one on the
            // client.
            Map<EntityType<?>, EntityRenderer<?>> renderers = EntityRenderers.m_174049_(new EntityRendererProvider.Context());
            Map<EntityType<?>, String> textures = Map.of(ModEntities.BLOOD_ZOMBIE.get(), "blood_zombie",
                    ModEntities.BLOOD_SHAMBLER.get(), "blood_shambler");
            textures.forEach((type, name) -> {
                EntityRenderer renderer = renderers.get(type);
                // The texture is asked for a spawned entity, so the renderer works on a real
                // instance.
                ResourceLocation texture = renderer.m_5478_(scene.spawn(type, 3, Scene.GROUND, 3, MobSpawnType.COMMAND));
                assertEquals(new ResourceLocation(MOD, "textures/entity/" + name + ".png"), texture);
                // The texture file must be on the classpath under assets/destructive_moon, not
                // just named correctly.
                assertNotNull(getClass().getClassLoader().getResource("assets/" + MOD + "/" + texture.m_135815_()), texture.toString());
            });
        }
    }

    @Test
    void theConfigIsWrittenWithDefaultsAndAnEditIsReadAfterARestart() throws Exception {
        // A fresh temporary game directory makes the first load write the config from scratch.
        Path gameDir = Files.createTempDirectory(MOD);
        Path file = gameDir.resolve("config/destructive_moon-common.toml");
        try {
            StandInLoader.load(Dist.DEDICATED_SERVER, gameDir, Scene.ALL_MODS);
            CommentedConfig written = new TomlParser().parse(Files.readString(file));
            // Maps each top-level section to its key names; the cast assumes every top-level value
            // is a section.
            Map<String, Set<String>> sections = written.valueMap().entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey,
                    e -> ((CommentedConfig) e.getValue()).valueMap().keySet()));
            // Exactly four sections, each holding only the keys listed.
            assertEquals(Map.of("blood_zombie", Set.of("bloodZombiePersistentTracking", "bloodZombieBlockBreaking"),
                    "blood_moon_gaze", Set.of("bloodMoonZombieGazeEnabled"),
                    "super_blood_moon", Set.of("superBloodMoonDamageTransfer", "superBloodMoonLifesteal"),
                    "blood_shambler", Set.of("bloodShamblerEnabled")), sections);
            assertEquals(Boolean.TRUE, written.get("blood_shambler.bloodShamblerEnabled"));
            assertTrue(Config.BLOOD_SHAMBLER_ENABLED.get());

            // The edit relies on the written line being exactly "bloodShamblerEnabled = true".
            Files.writeString(file, Files.readString(file).replace("bloodShamblerEnabled = true", "bloodShamblerEnabled = false"));
            StandInLoader.load(Dist.DEDICATED_SERVER, gameDir, Scene.ALL_MODS);
            // The reload reads the edited value from the file.
            assertFalse(Config.BLOOD_SHAMBLER_ENABLED.get());
            // Keys that were not edited keep their default of true.
            assertTrue(Config.SUPER_BLOOD_MOON_LIFESTEAL.get());
            // Reloading does not rewrite the edited value back to its default.
            assertTrue(Files.readString(file).contains("bloodShamblerEnabled = false"));
        } finally {
            // Later tests in this JVM read the defaults again.
            StandInLoader.load(Dist.DEDICATED_SERVER, Files.createTempDirectory(MOD), Scene.ALL_MODS);
        }
    }
}
