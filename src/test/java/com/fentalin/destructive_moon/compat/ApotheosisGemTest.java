/*
 * Covers the Scorching Eye gem with Apotheosis loaded or absent: bonus registration, the one-eye
 * crafting recipe, ignition rates, burn healing, fire reflection, gear detection, tooltips, boss
 * replacement and the gem_debug command. Each test starts a Scene with its own set of companion
 * mods. Helpers build socketed gear, a plain "test:plain" gem for contrast, tooltip text and 3x3
 * crafting grids. Random outcomes are sampled a few hundred times and checked against wide bounds
 * around the expected rate.
 */
package com.fentalin.destructive_moon.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentalin.destructive_moon.Scene;
import com.fentalin.destructive_moon.compat.bonus.ScorchingEyeArmorBonus;
import com.fentalin.destructive_moon.compat.bonus.ScorchingEyeWeaponBonus;
import com.fentalin.destructive_moon.entity.BloodZombieEntity;
import com.fentalin.destructive_moon.entity.ModEntities;
import com.fentalin.destructive_moon.item.ModItems;
import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.socket.SocketHelper;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemItem;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemRegistry;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.bonus.GemBonus;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.GameType;
import net.minecraftforge.api.distmarker.Dist;
import org.junit.jupiter.api.Test;

/** Issue 9: the Scorching Eye gem through the Apotheosis replacement - bonuses, crafting, detection, gem_debug. */
class ApotheosisGemTest {
    /**
     * Set.of rejects duplicate mod ids with IllegalArgumentException, so each id must be passed
     * once.
     */
    private static Scene start(String... mods) {
        return Scene.start(Dist.DEDICATED_SERVER, Set.of(mods));
    }

    /**
     * Returns a fresh stack of the item with the gem socketed through SocketHelper.
     */
    private static ItemStack socketed(Item item, ItemStack gem) {
        ItemStack stack = new ItemStack(item);
        SocketHelper.socket(stack, gem);
        return stack;
    }

    /**
     * A gem other than the Scorching Eye, at the first rarity, used wherever a test needs a gem
     * that is not the eye.
     */
    private static ItemStack plainGem() {
        return GemRegistry.createGemStack(GemRegistry.INSTANCE.getValue(new ResourceLocation("test", "plain")), LootRarity.VALUES.get(0));
    }

    /**
     * Passes a null level; the item's tooltip lines are collected in order and turned into plain
     * strings.
     */
    private static List<String> tooltip(ItemStack gem) {
        List<Component> lines = new ArrayList<>();
        gem.m_41720_().m_7373_(gem, null, lines, TooltipFlag.f_256752_);
        return lines.stream().map(Component::getString).toList();
    }

    /**
     * Eyes go to slots 0, 4 and 8, the grid's diagonal, so grid(2) fills slots 0 and 4. A count
     * above three would index past slot 8.
     */
    private static TransientCraftingContainer grid(int eyes) {
        TransientCraftingContainer grid = new TransientCraftingContainer(3, 3);
        for (int i = 0; i < eyes; i++) {
            grid.m_6836_(i * 4, new ItemStack(ModItems.SCORCHING_EYE.get()));
        }
        return grid;
    }

    @Test
    void bonusTypesAreRegisteredAtSetupOnlyWithApotheosis() {
        try (Scene scene = start("enhancedcelestials", "apotheosis")) {
            // Index 0 must hold the weapon bonus and index 1 the armour bonus.
            List<GemBonus> bonuses = GemRegistry.INSTANCE.getValue(new ResourceLocation("destructive_moon", "scorching_eye")).getBonuses();
            assertInstanceOf(ScorchingEyeWeaponBonus.class, bonuses.get(0));
            assertInstanceOf(ScorchingEyeArmorBonus.class, bonuses.get(1));
            // Both tables are indexed by rarity ordinal. Ordinal 0 expects "+1 attack damage" and
            // "-4% fire damage taken"; ordinal 5 expects "+4" and "-20%". The tables assume
            // exactly six rarities.
            String[] weapon = {"1", "1.5", "2", "2.5", "3", "4"};
            String[] armor = {"4", "6", "8", "12", "16", "20"};
            for (LootRarity rarity : LootRarity.VALUES) {
                assertTrue(bonuses.get(0).supports(rarity) && bonuses.get(1).supports(rarity));
                assertTrue(bonuses.get(0).getSocketBonusTooltip(ItemStack.f_41583_, rarity).getString()
                        .endsWith(" +" + weapon[rarity.ordinal()] + " attack damage"), rarity.id());
                assertTrue(bonuses.get(1).getSocketBonusTooltip(ItemStack.f_41583_, rarity).getString()
                        .endsWith(" -" + armor[rarity.ordinal()] + "% fire damage taken"), rarity.id());
            }
        }
        // Without Apotheosis, neither bonus type may be registered in the codec.
        try (Scene scene = start("enhancedcelestials")) {
            assertFalse(GemBonus.CODEC.containsKey(new ResourceLocation("destructive_moon", "scorching_eye_weapon")));
            assertFalse(GemBonus.CODEC.containsKey(new ResourceLocation("destructive_moon", "scorching_eye_armor")));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void oneScorchingEyeAloneCraftsAGemOfARolledRarity() {
        try (Scene scene = start("enhancedcelestials", "apotheosis", "champions")) {
            // A single eye in slot 0 must match a recipe; orElseThrow fails the test otherwise.
            Recipe<Container> recipe = (Recipe<Container>) scene.server.m_129894_().m_44015_(grid(1), scene.level).orElseThrow();
            Map<LootRarity, Integer> rolled = new HashMap<>();
            // Runs 400 crafts. Each output must name the Scorching Eye gem, and its rarity is
            // tallied.
            for (int i = 0; i < 400; i++) {
                ItemStack gem = recipe.m_5874_(grid(1), RegistryAccess.EMPTY);
                assertEquals("destructive_moon:scorching_eye", gem.m_41783_().m_128461_("gem"));
                rolled.merge(GemItem.getRarity(gem), 1, Integer::sum);
            }
            // Every rarity must turn up at least once across the 400 rolls.
            assertEquals(Set.copyOf(LootRarity.VALUES), rolled.keySet());
            int common = rolled.get(LootRarity.VALUES.get(0));
            // 40% of 400 is 160; accepting 121 to 199 leaves room for random spread.
            assertTrue(common > 120 && common < 200, "40% common, got " + common + " of 400");
            // Two eyes, an empty grid, and one eye with redstone in slot 1 must all find no
            // recipe, so the recipe takes exactly one eye and nothing else.
            assertTrue(scene.server.m_129894_().m_44015_(grid(2), scene.level).isEmpty());
            assertTrue(scene.server.m_129894_().m_44015_(grid(0), scene.level).isEmpty());
            TransientCraftingContainer withRedstone = grid(1);
            withRedstone.m_6836_(1, new ItemStack(Items.f_42451_));
            assertTrue(scene.server.m_129894_().m_44015_(withRedstone, scene.level).isEmpty(), "an eye with redstone");
        }
        // Without Apotheosis the recipe must not exist at all.
        try (Scene scene = start("enhancedcelestials", "champions")) {
            assertTrue(scene.server.m_129894_().m_44015_(grid(1), scene.level).isEmpty());
        }
    }

    @Test
    void weaponGemIgnitesAboutThreeInTenAndTheBurningHealsTheHitter() throws Exception {
        try (Scene scene = start("enhancedcelestials", "apotheosis", "champions")) {
            scene.clearForecast();
            scene.level.m_8615_(18000);
            ServerPlayer player = scene.player;
            // Creative mode, then a rarity-0 Scorching Eye weapon in the main hand.
            player.setGameMode(GameType.CREATIVE);
            player.m_8061_(EquipmentSlot.MAINHAND, socketed(Items.f_42383_, ApotheosisCompat.createScorchingEyeGemStack(0)));
            List<Zombie> burning = new ArrayList<>();
            int ignited = 0;
            // Each of 300 fresh zombies takes one attack, and a positive m_20094_ counts as
            // ignited. The first two ignited zombies are kept for the healing check; every other
            // zombie goes through m_146870_.
            for (int i = 0; i < 300; i++) {
                Zombie zombie = scene.spawn(EntityType.f_20501_, 3.5, Scene.GROUND, 0.5, MobSpawnType.COMMAND);
                assertTrue(player.attack(zombie));
                if (zombie.m_20094_() > 0) {
                    ignited++;
                }
                if (zombie.m_20094_() > 0 && burning.size() < 2) {
                    burning.add(zombie);
                } else {
                    zombie.m_146870_();
                }
            }
            // 30% of 300 is 90; the bounds 56 to 124 leave room for random spread.
            assertTrue(ignited > 55 && ignited < 125, "30% ignite, got " + ignited + " of 300");

            // Starting the player's value at 10 makes the check exact. After 30 ticks it must
            // equal 10 plus the total the two kept zombies lost; for example, a combined loss of 3
            // must give 13.
            player.m_21153_(10);
            float before = burning.get(0).m_21223_() + burning.get(1).m_21223_();
            scene.tick(30);
            float burned = before - burning.get(0).m_21223_() - burning.get(1).m_21223_();
            assertTrue(burned > 0);
            assertEquals(10 + burned, player.m_21223_(), 1e-4);

            // Reads the private static burnLifeStealMap by reflection; its keys are expected to be
            // the UUIDs of burning targets.
            Field field = Class.forName("com.fentalin.destructive_moon.compat.bonus.ScorchingEyeBurnTracker").getDeclaredField("burnLifeStealMap");
            field.setAccessible(true);
            Map<UUID, UUID> tracked = (Map<UUID, UUID>) field.get(null);
            // Once the first kept zombie takes 100 from that source, only the second zombie's UUID
            // may remain as a key.
            burning.get(0).m_6469_(burning.get(0).m_269291_().m_269264_(), 100);
            assertEquals(Set.of(burning.get(1).m_20148_()), tracked.keySet());
            // Taking the player out of the server's player list must clear the remaining entry
            // within 20 ticks.
            scene.server.m_6846_().m_11314_().remove(player);
            scene.tick(20);
            assertTrue(tracked.isEmpty());
        }
    }

    @Test
    void armourGemIgnitesAttackersAndAnswersFireWithTwoDamage() {
        try (Scene scene = start("enhancedcelestials", "apotheosis", "champions")) {
            ServerPlayer player = scene.player;
            player.m_8061_(EquipmentSlot.CHEST, socketed(Items.f_42469_, ApotheosisCompat.createScorchingEyeGemStack(0)));
            int ignited = 0;
            // Each zombie's attack must cost the player exactly the zombie's attribute value, so
            // the gem leaves that damage unchanged. About 30% of attackers must catch fire, with
            // the same bounds as the weapon test.
            for (int i = 0; i < 300; i++) {
                Zombie zombie = scene.spawn(EntityType.f_20501_, 1.5, Scene.GROUND, 0.5, MobSpawnType.COMMAND);
                player.m_21153_(20);
                assertTrue(zombie.m_7327_(player));
                assertEquals(20 - (float) zombie.m_21133_(Attributes.f_22281_), player.m_21223_(), 1e-4);
                ignited += zombie.m_20094_() > 0 ? 1 : 0;
                zombie.m_146870_();
            }
            assertTrue(ignited > 55 && ignited < 125, "30% ignite, got " + ignited + " of 300");

            // A fresh zombie, with one attribute's base set to 0, deals 3 IN_FIRE damage to the
            // player. The player must end at 17 and the zombie at 18, which is the 2 the gem
            // reflects.
            Zombie zombie = scene.spawn(EntityType.f_20501_, 1.5, Scene.GROUND, 0.5, MobSpawnType.COMMAND);
            zombie.m_21051_(Attributes.f_22284_).m_22100_(0);
            player.m_21153_(20);
            assertTrue(player.m_6469_(player.m_269291_().source(DamageSources.IN_FIRE, zombie, zombie), 3));
            assertEquals(17, player.m_21223_(), 1e-4);
            assertEquals(18, zombie.m_21223_(), 1e-4);
        }
    }

    @Test
    void detectionReadsTheGearChestFirstAndOnlyTheScorchingEye() {
        try (Scene scene = start("enhancedcelestials", "apotheosis", "champions")) {
            ServerPlayer player = scene.player;
            ItemStack eye = ApotheosisCompat.createScorchingEyeGemStack(0);
            assertFalse(ApotheosisCompat.hasScorchingEyeGemInWeapon(player));
            // A plain gem in the main hand does not count, but the eye in the offhand does, so
            // both hands are read.
            player.m_8061_(EquipmentSlot.MAINHAND, socketed(Items.f_42383_, plainGem()));
            assertFalse(ApotheosisCompat.hasScorchingEyeGemInWeapon(player));
            player.m_8061_(EquipmentSlot.OFFHAND, socketed(Items.f_42383_, eye));
            assertTrue(ApotheosisCompat.hasScorchingEyeGemInWeapon(player));

            Map<EquipmentSlot, Item> armour = Map.of(EquipmentSlot.CHEST, Items.f_42469_, EquipmentSlot.LEGS, Items.f_42470_,
                    EquipmentSlot.HEAD, Items.f_42468_, EquipmentSlot.FEET, Items.f_42471_);
            // All four armour pieces carry the eye. Each loop pass expects the reported slot to be
            // the first one still holding it, in the order chest, legs, head, feet, and then swaps
            // that piece's gem for a plain one. Once all four are swapped, detection must return
            // false and null.
            armour.forEach((slot, item) -> player.m_8061_(slot, socketed(item, eye)));
            for (EquipmentSlot slot : List.of(EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.HEAD, EquipmentSlot.FEET)) {
                assertTrue(ApotheosisCompat.hasScorchingEyeGemInArmor(player));
                assertEquals(slot, ApotheosisCompat.getScorchingEyeGemArmorSlot(player));
                player.m_8061_(slot, socketed(armour.get(slot), plainGem()));
            }
            assertFalse(ApotheosisCompat.hasScorchingEyeGemInArmor(player));
            assertNull(ApotheosisCompat.getScorchingEyeGemArmorSlot(player));
        }
    }

    @Test
    void gemTooltipsShowEachBonusAndTheExtraValueOnlyAboveZero() {
        try (Scene scene = start("enhancedcelestials", "apotheosis", "champions")) {
            // Rarity 2 adds "+2 attack damage" and "-8% fire damage taken" after the two
            // descriptions; the plain gem below shows the descriptions with no value.
            ItemStack eye = ApotheosisCompat.createScorchingEyeGemStack(2);
            assertEquals(List.of("30.0% chance on hit to ignite the target for 4 seconds; its burning heals you +2 attack damage",
                    "30.0% chance to set attackers on fire; reflects 2 damage when hit by fire -8% fire damage taken"), tooltip(eye));
            assertEquals(List.of("30.0% chance on hit to ignite the target for 4 seconds; its burning heals you",
                    "30.0% chance to set attackers on fire; reflects 2 damage when hit by fire"), tooltip(plainGem()));
        }
    }

    /**
     * Builds a blood zombie with the "apoth.boss" persistent flag set, but does not add it to the
     * level.
     */
    private static BloodZombieEntity invader(Scene scene, double x) {
        BloodZombieEntity zombie = ModEntities.BLOOD_ZOMBIE.get().m_20615_(scene.level);
        zombie.m_7678_(x, Scene.GROUND, 0.5, 0, 0);
        zombie.getPersistentData().m_128379_("apoth.boss", true);
        return zombie;
    }

    /**
     * Every Mob in the level whose persistent data has "apoth.boss" set.
     */
    private static List<Mob> bosses(Scene scene) {
        return scene.level.entities().stream().filter(e -> e instanceof Mob mob && mob.getPersistentData().m_128471_("apoth.boss"))
                .map(Mob.class::cast).toList();
    }

    @Test
    void bloodZombieInvadersGiveWayToAnotherBossOutsideABloodMoon() {
        try (Scene scene = start("enhancedcelestials", "apotheosis", "champions")) {
            scene.clearForecast();
            BloodZombieEntity invader = invader(scene, 10.5);
            // With the forecast cleared there is no blood moon. Adding the invader is refused, and
            // one other boss appears at the invader's block position instead.
            assertFalse(scene.level.m_7967_(invader));
            List<Mob> bosses = bosses(scene);
            assertEquals(1, bosses.size());
            assertFalse(bosses.get(0) instanceof BloodZombieEntity);
            assertEquals(invader.m_20183_(), bosses.get(0).m_20183_());
            // At x 200.5 the invader is refused and no other boss appears, because no player is
            // within 128 blocks, so the count stays 1.
            assertFalse(scene.level.m_7967_(invader(scene, 200.5)));
            assertEquals(1, bosses(scene).size(), "no player within 128 blocks: no replacement");
            // A blood zombie without the flag is still accepted.
            assertTrue(scene.level.m_7967_(ModEntities.BLOOD_ZOMBIE.get().m_20615_(scene.level)), "an ordinary blood zombie");

            // After today's blood moon is scheduled and m_8615_(18000) is called, an invader of
            // the same kind is accepted.
            scene.schedule("blood_moon", 0);
            scene.level.m_8615_(18000);
            assertTrue(scene.level.m_7967_(invader(scene, 10.5)));
        }
    }

    @Test
    void gemDebugReportsTheRecipeApotheosisAndGemStacks() {
        try (Scene scene = start("enhancedcelestials", "apotheosis", "champions")) {
            // System.err is swapped for a buffer and restored in finally, so a failing command
            // cannot leave the JVM's stderr redirected.
            PrintStream err = System.err;
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
            try {
                assertEquals(1, scene.run("/destructive_moon gem_debug"));
            } finally {
                System.setErr(err);
            }
            String out = log.toString(StandardCharsets.UTF_8);
            // Both [GemDebug] status lines must end in true.
            assertTrue(out.contains("[GemDebug] 转换配方已注册: true"), out);
            assertTrue(out.contains("[GemDebug] Apotheosis 已加载: true"), out);
            // Counts occurrences with split limit -1, which keeps trailing empty pieces: "x A y A"
            // splits into 3 pieces, meaning 2 occurrences. Exactly two non-empty gem stacks must
            // be reported.
            assertEquals(2, out.split("empty=false, item=apotheosis:gem", -1).length - 1, out);
        }
    }
}
