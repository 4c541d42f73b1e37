/*
 * Static handlers for game-wide events, plus a brewing setup method. They register the blood moon
 * gaze brewing chain and cancel healing for entities blocked by BloodMoonGazeEffect. They also run
 * BloodBlockTracker.cleanup on every level every 600 server ticks and clear the trackers when the
 * server stops. A /destructive_moon command tree reads the calling player and passes the real
 * state changes and purging to GameEventHandler, then reports the results back through the command
 * source. The class holds no fields; any state lives in the tracker classes and GameEventHandler.
 */
package com.fentalin.destructive_moon.event;

import com.fentalin.destructive_moon.DestructiveMoon;
import com.fentalin.destructive_moon.compat.ApotheosisCompat;
import com.fentalin.destructive_moon.compat.ScorchingEyeGemHandler;
import com.fentalin.destructive_moon.effect.BloodMoonGazeEffect;
import com.fentalin.destructive_moon.item.ModItems;
import com.fentalin.destructive_moon.potion.ModPotions;
import com.fentalin.destructive_moon.util.BloodBlockTracker;
import com.fentalin.destructive_moon.util.ShamblerPhasedBlockTracker;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraftforge.common.brewing.BrewingRecipe;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.common.crafting.StrictNBTIngredient;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Minecraft Forge 事件总线上的全局游戏事件处理器。
 * <p>
 * 负责血月注视治疗阻止、服务器定期清理与关闭时的状态清理、
 * 调试命令注册，以及酿造配方注册。
 * </p>
 *
 * @see ModEventBusEvents 模组事件总线事件处理器（属性注册、渲染器注册等）
 */
public class ForgeEventHandler {

    /**
     * 注册酿造配方。
     * <p>在通用设置阶段注册所有血月注视药水的酿造链。</p>
     *
     * @param event FMLCommonSetupEvent 通用设置事件
     */
    public static void registerBrewingRecipes(final FMLCommonSetupEvent event) {
        // enqueueWork runs the block on the main thread after parallel setup, so the registry is
        // filled from one thread. Both the extended and the strengthened potion are brewed from
        // the base potion, so neither can be turned into the other; with three shapes each, the
        // three calls add nine recipes.
        event.enqueueWork(() -> {
            // 1. 水瓶 + 血月之眼 -> 血月注视药水
            addMix(Potions.f_43602_, ModItems.BLOOD_EYE.get(), ModPotions.BLOOD_MOON_GAZE.get());

            // 2. 普通血月注视 + 红石粉 -> 血月注视延长版
            addMix(ModPotions.BLOOD_MOON_GAZE.get(), Items.f_42451_, ModPotions.LONG_BLOOD_MOON_GAZE.get());

            // 3. 普通血月注视 + 萤石粉 -> 血月注视强化版
            addMix(ModPotions.BLOOD_MOON_GAZE.get(), Items.f_42525_, ModPotions.STRONG_BLOOD_MOON_GAZE.get());

            // Logged once, after all three addMix calls have added their recipes.
            DestructiveMoon.LOGGER.info("血月注视药水酿造配方已注册");
        });
    }

    /**
     * 注册单个酿造配方（支持所有药水形态）。
     *
     * @param input  输入药水效果
     * @param ingredient 催化剂物品
     * @param output 输出药水效果
     */
    private static void addMix(Potion input, Item ingredient, Potion output) {
        // Input and output are built on the same shape item, so a potion in one container brews
        // only into that same container.
        Item[] shapes = { Items.f_42589_, Items.f_42736_, Items.f_42739_ };

        for (Item shape : shapes) {
            // StrictNBTIngredient matches the input stack including its NBT, so only a container
            // carrying exactly the input potion tag qualifies; the catalyst Ingredient is built
            // from the item alone.
            BrewingRecipeRegistry.addRecipe(new BrewingRecipe(
                    StrictNBTIngredient.of(PotionUtils.m_43549_(new ItemStack(shape), input)),
                    Ingredient.m_43929_(ingredient),
                    PotionUtils.m_43549_(new ItemStack(shape), output)
            ));
        }
    }

    /**
     * 自定义治疗阻止系统。
     * <p>
     * 若实体被血月注视效果禁止治疗，则取消本次治疗，
     * 并在服务端向玩家发送提示。
     * </p>
     *
     * @param event LivingHealEvent 生物治疗事件
     */
    @SubscribeEvent
    public static void onLivingHeal(LivingHealEvent event) {
        // Cancelling applies to every living entity the effect blocks, not only to players; only
        // the message below is player-specific.
        if (BloodMoonGazeEffect.isHealingPrevented(event.getEntity())) {
            event.setCanceled(true);
            // Only the message is limited by f_46443_; the cancellation above runs on either side.
            if (event.getEntity() instanceof Player player && !player.m_9236_().f_46443_) {
                player.m_5661_(Component.m_237115_("message.destructive_moon.cursed_wounds")
                        .m_130940_(ChatFormatting.DARK_RED), true);
            }
        }
    }

    /**
     * 在每个服务器 Tick 结束时执行定期清理操作（每 600 Tick / 30 秒）。
     * <p>
     * 对每个维度调用 {@link BloodBlockTracker#cleanup}。
     * </p>
     *
     * @param event ServerTickEvent 服务器 Tick 事件
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both phases each tick, so filtering to END keeps the counter
        // check to once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // tick > 0 skips the very first count; after that, ticks 600, 1200 and 1800 each trigger
        // one pass, while ticks 599 and 601 do nothing.
        int tick = event.getServer().m_129921_();
        // 每 600 Tick（30 秒）执行一次清理
        if (tick > 0 && tick % 600 == 0) {
            // Every level is cleaned in the same tick, so the cost of that tick grows with the
            // number of levels.
            for (ServerLevel level : event.getServer().m_129785_()) {
                BloodBlockTracker.cleanup(level);
            }
        }
    }

    /**
     * 服务器关闭时清除所有内存中的静态追踪数据。
     * <p>
     * 在服务器完全停止后执行，清除血块、蹒跚者相移方块
     * 以及灼眼宝石处理记录。
     * </p>
     *
     * @param event ServerStoppedEvent 服务器关闭事件
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // These trackers are reached through static calls, so their records would outlive a single
        // server run in the same JVM unless they are cleared here.
        BloodBlockTracker.clearAll();
        ShamblerPhasedBlockTracker.clearAll();
        ScorchingEyeGemHandler.clearAll();
        DestructiveMoon.LOGGER.debug("服务器关闭，已清除所有血块追踪记录");
    }

    /**
     * 注册模组的调试命令。
     * <p>
     * 仅 OP 权限等级 2 及以上的玩家可执行。
     * 包括：
     * <ul>
     *   <li>{@code /destructive_moon shambler_test on [radius]} - 开启蹒跚者测试模式</li>
     *   <li>{@code /destructive_moon shambler_test off} - 关闭蹒跚者测试模式</li>
     *   <li>{@code /destructive_moon shambler_test purge [radius]} - 立即清理附近怪物</li>
     *   <li>{@code /destructive_moon shambler_test status} - 查看测试模式状态</li>
     *   <li>{@code /destructive_moon gem_debug} - 宝石配方诊断</li>
     * </ul>
     * </p>
     *
     * @param event RegisterCommandsEvent 命令注册事件
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The permission check sits on the root literal, so it gates every subcommand below it.
        // The radius arguments are bounded by SHAMBLER_TEST_MIN_RADIUS and
        // SHAMBLER_TEST_MAX_RADIUS, so the parser rejects out-of-range input before any handler
        // runs. Leaving out the radius uses getDefaultShamblerTestRadius instead. The integer each
        // handler returns becomes the command's result value.
        event.getDispatcher().register(
                Commands.m_82127_("destructive_moon")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("shambler_test")
                                .then(Commands.m_82127_("on")
                                        .executes(context -> enableShamblerTest(
                                                context.getSource(),
                                                GameEventHandler.getDefaultShamblerTestRadius()
                                        ))
                                        .then(Commands.m_82129_(
                                                        "radius",
                                                        IntegerArgumentType.integer(GameEventHandler.SHAMBLER_TEST_MIN_RADIUS, GameEventHandler.SHAMBLER_TEST_MAX_RADIUS)
                                                )
                                                .executes(context -> enableShamblerTest(
                                                        context.getSource(),
                                                        IntegerArgumentType.getInteger(context, "radius")
                                                )))
                                )
                                .then(Commands.m_82127_("off")
                                        .executes(context -> disableShamblerTest(context.getSource()))
                                )
                                .then(Commands.m_82127_("purge")
                                        .executes(context -> purgeShamblerTestMobs(
                                                context.getSource(),
                                                GameEventHandler.getDefaultShamblerTestRadius()
                                        ))
                                        .then(Commands.m_82129_(
                                                        "radius",
                                                        IntegerArgumentType.integer(GameEventHandler.SHAMBLER_TEST_MIN_RADIUS, GameEventHandler.SHAMBLER_TEST_MAX_RADIUS)
                                                )
                                                .executes(context -> purgeShamblerTestMobs(
                                                        context.getSource(),
                                                        IntegerArgumentType.getInteger(context, "radius")
                                                )))
                                )
                                .then(Commands.m_82127_("status")
                                        .executes(context -> shamblerTestStatus(context.getSource()))
                                )
                        )
                        .then(Commands.m_82127_("gem_debug")
                                .executes(context -> gemDebug(context.getSource()))
                        )
        );
    }

    /**
     * 宝石配方诊断命令。
     * <p>检查配方注册状态、Apotheosis 加载状态、以及宝石物品创建。</p>
     */
    @SuppressWarnings("deprecation")
    private static int gemDebug(CommandSourceStack source) {
        // Looks the recipe up by its fixed id destructive_moon:scorching_eye_gem_conversion; an
        // empty Optional means no recipe with that id was found.
        Optional<? extends Recipe<?>> recipe = source.m_81377_().m_129894_()
                .m_44043_(new ResourceLocation("destructive_moon", "scorching_eye_gem_conversion"));
        DestructiveMoon.LOGGER.info("[GemDebug] 转换配方已注册: {}", recipe.isPresent());
        // Type and serializer are logged only when the recipe exists.
        recipe.ifPresent(r -> DestructiveMoon.LOGGER.info("[GemDebug] 配方类型: {}, serializer: {}",
                r.getClass().getName(), r.m_7707_()));
        DestructiveMoon.LOGGER.info("[GemDebug] Apotheosis 已加载: {}", ApotheosisCompat.isApotheosisLoaded());
        // 测试创建宝石 — 固定 tier 0
        ItemStack fixed = ApotheosisCompat.createScorchingEyeGemStack(0);
        // Both test stacks are logged with the same three fields, so the fixed-tier and
        // random-tier results can be compared side by side.
        DestructiveMoon.LOGGER.info("[GemDebug] 固定等阶宝石: empty={}, item={}, nbt={}",
                fixed.m_41619_(), fixed.m_41720_(), fixed.m_41783_());
        // 随机等阶宝石
        ItemStack rand = ApotheosisCompat.createRandomScorchingEyeGemStack(RandomSource.m_216327_());
        DestructiveMoon.LOGGER.info("[GemDebug] 随机等阶宝石: empty={}, item={}, nbt={}",
                rand.m_41619_(), rand.m_41720_(), rand.m_41783_());
        // The sender only gets a short notice; the details go to the server log under the
        // [GemDebug] prefix.
        source.m_288197_(() -> Component.m_237113_("宝石诊断完成，详见服务器日志 [GemDebug]"), false);
        // Always reports 1, whatever the checks found.
        return 1;
    }

    private static int enableShamblerTest(CommandSourceStack source, int radius) throws CommandSyntaxException {
        // m_81375_ can throw CommandSyntaxException, which is why these helpers declare it; such
        // an exception leaves the method before anything else runs.
        ServerPlayer player = source.m_81375_();
        // The radius is clamped here as well, which also covers the default radius that never
        // passes through the argument bounds.
        int clampedRadius = GameEventHandler.clampShamblerTestRadius(radius);
        GameEventHandler.enableShamblerTest(player, clampedRadius);
        // The purge runs right after enabling, with the same clamped radius, so the area is
        // cleared at once.
        int removed = GameEventHandler.purgeNearbyShamblerTestMobs(player, clampedRadius);
        source.m_288197_(() -> Component.m_237113_("已开启蹒跚者测试净空，半径 ")
                        .m_7220_(Component.m_237113_(String.valueOf(clampedRadius)).m_130940_(ChatFormatting.GOLD))
                        .m_7220_(Component.m_237113_(" 格，已清理 "))
                        .m_7220_(Component.m_237113_(String.valueOf(removed)).m_130940_(ChatFormatting.RED))
                        .m_7220_(Component.m_237113_(" 个怪物")),
                false);
        // Returns the removed count as the command result, so a run that removes nothing reports
        // 0.
        return removed;
    }

    private static int disableShamblerTest(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        GameEventHandler.disableShamblerTest(player);
        source.m_288197_(() -> Component.m_237113_("已关闭蹒跚者测试净空")
                .m_130940_(ChatFormatting.GRAY), false);
        return 1;
    }

    private static int purgeShamblerTestMobs(CommandSourceStack source, int radius) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // Only the purge is called here; the test mode is neither enabled nor disabled by this
        // method.
        int removed = GameEventHandler.purgeNearbyShamblerTestMobs(player, radius);
        source.m_288197_(() -> Component.m_237113_("已立即清理附近怪物: ")
                        .m_7220_(Component.m_237113_(String.valueOf(removed)).m_130940_(ChatFormatting.RED)),
                false);
        return removed;
    }

    private static int shamblerTestStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        boolean enabled = GameEventHandler.isShamblerTestEnabled(player);
        source.m_288197_(() -> Component.m_237113_(enabled ? "蹒跚者测试净空: 开启" : "蹒跚者测试净空: 关闭")
                .m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.GRAY), false);
        // The result mirrors the state: 1 when enabled, 0 when not.
        return enabled ? 1 : 0;
    }
}
