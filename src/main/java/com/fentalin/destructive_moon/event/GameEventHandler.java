/*
 * Handles Forge game events for the blood moon features: entity joins, both server tick phases,
 * command teleports, dimension changes, damage, deaths and level unloads. The end-of-tick handler
 * compares the overworld's blood moon state with wasBloodMoonLastTick to find the start and end
 * edges. On a start edge every overworld player becomes a survivor candidate and is offered one
 * bound shambler. On an end edge, candidates still present and passing m_6084_ trigger the
 * survivor criterion unless the moon was purified. The static sets and the test-radius map are
 * shared by all handlers and are cleared when the overworld unloads.
 */
package com.fentalin.destructive_moon.event;

import com.fentalin.destructive_moon.Config;
import com.fentalin.destructive_moon.DestructiveMoon;
import com.fentalin.destructive_moon.advancement.ModCriteriaTriggers;
import com.fentalin.destructive_moon.compat.ApotheosisCompat;
import com.fentalin.destructive_moon.compat.BloodMoonTracker;
import com.fentalin.destructive_moon.compat.ChampionsCompat;
import com.fentalin.destructive_moon.compat.LunarEventHelper;
import com.fentalin.destructive_moon.compat.ScorchingEyeGemHandler;
import com.fentalin.destructive_moon.effect.BloodMoonGazeEffect;
import com.fentalin.destructive_moon.effect.BloodMoonGazeTracker;
import com.fentalin.destructive_moon.entity.BloodShamblerEntity;
import com.fentalin.destructive_moon.entity.BloodZombieEntity;
import com.fentalin.destructive_moon.entity.ModEntities;
import com.fentalin.destructive_moon.util.AIUtils;
import com.fentalin.destructive_moon.util.ShamblerPhasedBlockTracker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 游戏事件统一处理器
 */
@Mod.EventBusSubscriber(modid = "destructive_moon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GameEventHandler {

    // ==================== 血尸事件 ====================

    /** 标记需要跳过入侵者检查的 UUID 集合（用于替代入侵者的生成） */
    private static final Set<UUID> pendingReplacements = new HashSet<>();

    /**
     * Compared with the roll from mob.m_217043_().m_188501_(); a roll above 0.1 returns early, so
     * per the handler's Javadoc about one joining mob in ten during a super blood moon is queued
     * for a Champions rank.
     */
    private static final float BLOOD_MOON_RANK_CHANCE = 0.1f;

    // ==================== 血月幸存者追踪 ====================

    private static final Set<UUID> bloodMoonSurvivorCandidates = new HashSet<>();

    /**
     * Players already given a shambler in the current moon. add() is the once-per-moon guard, and
     * every failed spawn path removes the UUID again so the player is not left marked. The set is
     * cleared only at moon end and on overworld unload.
     */
    private static final Set<UUID> bloodMoonShamblerSpawnedPlayers = new HashSet<>();

    /** 上一 tick 是否为血月 */
    private static boolean wasBloodMoonLastTick = false;

    /**
     * Each of the up to 24 ring positions is tried at all seven heights in SHAMBLER_Y_OFFSETS, so
     * at most 168 candidate blocks are checked per shambler.
     */
    private static final int SHAMBLER_SPAWN_ATTEMPTS = 24;
    /**
     * Distance is 6 plus a random fraction of (10 - 6), so a draw of 0.5 gives 6 + 0.5 * 4 = 8
     * blocks from the player.
     */
    private static final double SHAMBLER_SPAWN_MIN_DISTANCE = 6.0;
    private static final double SHAMBLER_SPAWN_MAX_DISTANCE = 10.0;
    /**
     * The offsets alternate up and down around the player's feet level, so the candidate nearest
     * that level wins.
     */
    private static final int[] SHAMBLER_Y_OFFSETS = {0, 1, -1, 2, -2, 3, -3};

    /**
     * Keyed by player UUID. A present key means test mode is on for that player, and the value is
     * the radius already clamped to 8..128.
     */
    private static final Map<UUID, Integer> shamblerTestProtectionRadii = new ConcurrentHashMap<>();
    private static final int SHAMBLER_TEST_DEFAULT_RADIUS = 48;
    static final int SHAMBLER_TEST_MIN_RADIUS = 8;
    static final int SHAMBLER_TEST_MAX_RADIUS = 128;

    // ==================== 实体加入事件 ====================

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {

        if (event.getEntity() instanceof ServerPlayer player) {
            handlePlayerJoinDuringBloodMoon(player);
        }

        // This check runs before the blood zombie and Champions branches, so a suppressed mob
        // reaches neither. The event is canceled and m_146870_ is also called on the entity.
        if (shouldSuppressForShamblerTest(event.getEntity())) {
            event.setCanceled(true);
            event.getEntity().m_146870_();
            return;
        }

        // 优先处理血尸实体
        if (event.getEntity() instanceof BloodZombieEntity bloodZombie) {
            // The return keeps blood zombies out of the Champions branch even though they are
            // Mobs.
            handleBloodZombieSpawn(event, bloodZombie);
            return;
        }

        // 处理怪物生成 → Champions 血月强化
        if (event.getEntity() instanceof Mob mob) {
            handleMobSpawnForChampions(event, mob);
        }
    }

    /**
     * 处理血尸生成事件：
     * - 血月期间不拦截
     * - 非血月期间拦截 Apotheosis blood_zombie 入侵者
     */
    private static void handleBloodZombieSpawn(EntityJoinLevelEvent event, BloodZombieEntity bloodZombie) {
        // 仅在服务端处理
        Level level = event.getLevel();
        // Server-only rule from the Javadoc: when f_46443_ is set the handler does nothing.
        if (level.f_46443_) {
            return;
        }

        // 血月期间不需要拦截
        if (LunarEventHelper.isBloodMoon(level)) {
            return;
        }

        // remove() consumes the mark, so a replacement that joins as a blood zombie bypasses the
        // invader check once, on its own join.
        if (pendingReplacements.remove(bloodZombie.m_20148_())) {
            DestructiveMoon.LOGGER.debug("跳过替代入侵者检查（已标记为替代）");
            return;
        }

        if (!ApotheosisCompat.isApotheosisLoaded()) {
            return;
        }

        // 检查是否为 Apotheosis blood_zombie 入侵者
        if (ApotheosisCompat.isApotheosisInvader(bloodZombie)) {
            BlockPos pos = bloodZombie.m_20183_();

            event.setCanceled(true);
            DestructiveMoon.LOGGER.info("非血月期间阻止 blood_zombie 入侵者生成 (位置: {})", pos);

            // 尝试生成替代入侵者
            if (level instanceof ServerLevel serverLevel) {
                // The nearest player within 128 blocks becomes the replacement's target. If that
                // player is not a ServerPlayer, or none is found, only a warning is logged and the
                // original invader stays canceled.
                Player nearestPlayer = serverLevel.m_45924_(
                        bloodZombie.m_20185_(), bloodZombie.m_20186_(), bloodZombie.m_20189_(),
                        128.0, false);
                if (nearestPlayer instanceof ServerPlayer serverPlayer) {
                    Mob replacement = ApotheosisCompat.spawnReplacementInvader(serverLevel, pos, serverPlayer);
                    if (replacement != null) {
                        // The mark is added before m_7967_ so it already exists when the
                        // replacement passes back through handleBloodZombieSpawn.
                        pendingReplacements.add(replacement.m_20148_());
                        serverLevel.m_7967_(replacement);
                        DestructiveMoon.LOGGER.info("替代入侵者已生成: {} (位置: {})",
                                EntityType.m_20613_(replacement.m_6095_()), pos);
                    } else {
                        DestructiveMoon.LOGGER.warn("无法生成替代入侵者，入侵者机会被跳过");
                    }
                } else {
                    DestructiveMoon.LOGGER.warn("找不到附近的服务端玩家，无法生成替代入侵者");
                }
            }
        }
    }

    // ==================== 怪物生成事件 → Champions 血月强化 ====================

    /**
     * 处理怪物生成事件：
     * - 超级血月期间，对生成的怪物有 10% 概率尝试应用 Champions 血月稀有度
     */
    private static void handleMobSpawnForChampions(EntityJoinLevelEvent event, Mob mob) {
        Level level = event.getLevel();
        if (level.f_46443_) {
            return; // 仅在服务端处理
        }

        // 仅在超级血月期间生效
        if (!LunarEventHelper.isSuperBloodMoon(level)) {
            return;
        }

        // Champions 模组未加载则跳过
        if (!ChampionsCompat.isChampionsLoaded()) {
            return;
        }

        // 10% 概率
        if (mob.m_217043_().m_188501_() > BLOOD_MOON_RANK_CHANCE) {
            return;
        }

        if (level instanceof ServerLevel serverLevel) {
            // The rank is applied later on the server's executor, not inside the join event. The
            // lambda re-checks m_6084_ and m_213877_ because the mob's state can change between
            // queuing and running.
            serverLevel.m_7654_().execute(() -> {
                if (mob.m_6084_() && !mob.m_213877_()) {
                    ChampionsCompat.applyBloodMoonRank(mob);
                }
            });
        }
    }

    // ==================== 服务器 Tick 事件 ====================

    @SubscribeEvent
    public static void onServerTickPre(TickEvent.ServerTickEvent event) {
        // Only the START phase and only the overworld are handled here. All END-phase work is in
        // onServerTickPost.
        if (event.phase != TickEvent.Phase.START) return;
        var overworld = event.getServer().m_129880_(Level.f_46428_);
        if (overworld != null) {
            BloodMoonTracker.onServerTickPre(overworld);
        }
    }

    @SubscribeEvent
    public static void onServerTickPost(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        ServerLevel level = event.getServer().m_129880_(Level.f_46428_);
        if (level != null) {
            // The gaze tracker is gated by config, but the survivor check runs every tick. Edge
            // detection needs consecutive calls, and skipping ticks would only delay the edges.
            if (Config.BLOOD_MOON_ZOMBIE_GAZE_ENABLED.get()) {
                BloodMoonGazeTracker.onServerTick(level);
            }
            checkBloodMoonSurvivorAdvancement(level);
        }

        // Runs when m_129921_() is a multiple of 10, for example 0, 10, 20. Test-mode culling and
        // gem cleanup therefore run on one tick in ten.
        if (event.getServer().m_129921_() % 10 == 0) {
            cullShamblerTestMobs(event);
            ServerLevel overworld = event.getServer().m_129880_(Level.f_46428_);
            if (overworld != null) {
                ScorchingEyeGemHandler.tickCleanup(overworld);
            }
        }
    }

    // ==================== 蹒跚者调试开关（由命令调用） ====================

    public static int getDefaultShamblerTestRadius() {
        return SHAMBLER_TEST_DEFAULT_RADIUS;
    }

    /**
     * Clamps into 8..128, for example 200 becomes 128 and 3 becomes 8.
     */
    public static int clampShamblerTestRadius(int radius) {
        return Math.max(SHAMBLER_TEST_MIN_RADIUS, Math.min(SHAMBLER_TEST_MAX_RADIUS, radius));
    }

    public static void enableShamblerTest(ServerPlayer player, int radius) {
        // put() replaces any earlier radius for the same player.
        shamblerTestProtectionRadii.put(player.m_20148_(), clampShamblerTestRadius(radius));
    }

    public static void disableShamblerTest(ServerPlayer player) {
        shamblerTestProtectionRadii.remove(player.m_20148_());
    }

    public static boolean isShamblerTestEnabled(ServerPlayer player) {
        return shamblerTestProtectionRadii.containsKey(player.m_20148_());
    }

    public static int purgeNearbyShamblerTestMobs(ServerPlayer player, int radius) {
        // One-shot purge that returns the removal count. Unlike the tick culling, it does not
        // require test mode or check the player's state.
        return purgeNearbyMonsters(player, clampShamblerTestRadius(radius));
    }

    private static void cullShamblerTestMobs(TickEvent.ServerTickEvent event) {
        // With no player in test mode, the loop over every server level is skipped.
        if (shamblerTestProtectionRadii.isEmpty()) {
            return;
        }

        for (ServerLevel level : event.getServer().m_129785_()) {
            for (ServerPlayer player : level.m_6907_()) {
                Integer radius = shamblerTestProtectionRadii.get(player.m_20148_());
                // Players without a radius, or failing the m_6084_, m_5833_ and m_7500_ checks,
                // get no culling. shouldSuppressForShamblerTest uses the same filter.
                if (radius == null || !player.m_6084_() || player.m_5833_() || player.m_7500_()) {
                    continue;
                }
                purgeNearbyMonsters(player, radius);
            }
        }
    }

    private static int purgeNearbyMonsters(ServerPlayer player, int radius) {
        // This purge uses a box from m_20191_().m_82400_(radius), while join-time suppression
        // compares squared distance, so the two areas need not match exactly.
        AABB box = player.m_20191_().m_82400_(radius);
        int removed = 0;
        for (Mob mob : player.m_284548_().m_6443_(Mob.class, box, GameEventHandler::isShamblerTestRemovableMonster)) {
            mob.m_146870_();
            removed++;
        }
        return removed;
    }

    private static boolean shouldSuppressForShamblerTest(Entity entity) {
        // Only Enemy mobs other than shamblers are candidates. Every other entity joins normally.
        if (!(entity instanceof Mob mob) || !isShamblerTestRemovableMonster(mob)) {
            return false;
        }

        if (!(mob.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }

        for (ServerPlayer player : serverLevel.m_6907_()) {
            Integer radius = shamblerTestProtectionRadii.get(player.m_20148_());
            if (radius == null || !player.m_6084_() || player.m_5833_() || player.m_7500_()) {
                continue;
            }
            // Squared distance is compared with radius squared to avoid a square root; radius 48
            // gives a limit of 2304.
            if (player.m_20280_(mob) <= (double) radius * radius) {
                return true;
            }
        }

        return false;
    }

    private static boolean isShamblerTestRemovableMonster(Mob mob) {
        // Shamblers are excluded so test mode can clear the surrounding monsters while a shambler
        // stays.
        return mob instanceof Enemy && !(mob instanceof BloodShamblerEntity);
    }

    // ==================== 血月幸存者追踪逻辑 ====================

    private static void checkBloodMoonSurvivorAdvancement(ServerLevel level) {
        // A false-to-true change is a start edge and true-to-false is an end edge. The flag must
        // be updated after both checks, or neither edge would ever be seen.
        boolean isBloodMoon = LunarEventHelper.isBloodMoon(level);

        if (isBloodMoon && !wasBloodMoonLastTick) {
            onBloodMoonStart(level);
        }

        if (!isBloodMoon && wasBloodMoonLastTick) {
            onBloodMoonEnd(level);
        }

        wasBloodMoonLastTick = isBloodMoon;
    }

    private static void onBloodMoonStart(ServerLevel level) {
        // Clearing the purified mark first keeps a purification from an earlier moon from
        // cancelling this moon's survivor reward.
        BloodMoonTracker.resetPurifiedMark();
        bloodMoonSurvivorCandidates.clear();
        // Only players in the passed level, the overworld, become candidates or get shamblers.
        for (ServerPlayer player : level.m_6907_()) {
            bloodMoonSurvivorCandidates.add(player.m_20148_());
            trySpawnBloodShamblerForPlayer(level, player);
        }
        DestructiveMoon.LOGGER.debug("血月开始，记录 {} 名幸存者候选", bloodMoonSurvivorCandidates.size());
    }

    /**
     * 强制触发血月开始逻辑（供命令使用）。
     * 在不等待游戏内真实血月的情况下，立即执行：
     * 1. 将触发者加入幸存者候选
     * 2. 为触发者生成蹒跚者
     */
    public static void forceTriggerBloodMoonStart(ServerLevel level, ServerPlayer triggerPlayer) {
        // Unlike onBloodMoonStart, this adds one player without clearing the candidates. The
        // once-per-moon set still applies, so a player who already has a shambler gets no second
        // one.
        if (!Config.BLOOD_SHAMBLER_ENABLED.get()) {
            return;
        }

        // 将触发者加入幸存者候选
        bloodMoonSurvivorCandidates.add(triggerPlayer.m_20148_());
        // 绕过血月检测直接生成蹒跚者
        trySpawnBloodShamblerForPlayerInternal(level, triggerPlayer, true);
    }

    private static void handlePlayerJoinDuringBloodMoon(ServerPlayer player) {
        // 周期开始时已为所有在线玩家生成蹒跚者，不再对中途登录的玩家重复生成。
    }

    private static void trySpawnBloodShamblerForPlayer(ServerLevel level, ServerPlayer player) {
        trySpawnBloodShamblerForPlayerInternal(level, player, false);
    }

    /**
     * 为指定玩家生成专属蹒跚者。
     *
     * @param level  服务端世界
     * @param player 触发者
     * @param skipBloodMoonCheck 是否跳过血月状态检查（用于命令强制触发场景）
     */
    private static void trySpawnBloodShamblerForPlayerInternal(ServerLevel level, ServerPlayer player, boolean skipBloodMoonCheck) {
        // Cheap rejections come first. The add() on the spawned-players set comes last, so a
        // rejected player is never marked.
        if (!Config.BLOOD_SHAMBLER_ENABLED.get()) {
            return;
        }
        if (!skipBloodMoonCheck && !LunarEventHelper.isBloodMoon(level)) {
            return;
        }
        if (!isValidShamblerTarget(player)) {
            return;
        }
        if (!bloodMoonShamblerSpawnedPlayers.add(player.m_20148_())) {
            return;
        }

        BloodShamblerEntity shambler = ModEntities.BLOOD_SHAMBLER.get().m_20615_(level);
        // A null from m_20615_ unmarks the player so a later attempt is not blocked.
        if (shambler == null) {
            bloodMoonShamblerSpawnedPlayers.remove(player.m_20148_());
            return;
        }

        BlockPos spawnPos = findShamblerSpawnPos(level, player, shambler);
        if (spawnPos == null) {
            bloodMoonShamblerSpawnedPlayers.remove(player.m_20148_());
            DestructiveMoon.LOGGER.debug("找不到玩家 {} 的蹒跚者生成位置", player.m_7755_().getString());
            return;
        }

        // The shambler is centered in the chosen block and given a random yaw from the level
        // random times 360, with a pitch of 0.
        shambler.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360.0f, 0.0f);
        shambler.m_21153_(shambler.m_21233_());
        shambler.bindToPlayer(player);
        // If m_7967_ returns false, the player is unmarked for the same reason as the other
        // failure paths.
        if (!level.m_7967_(shambler)) {
            bloodMoonShamblerSpawnedPlayers.remove(player.m_20148_());
        }
    }

    /**
     * Returns the first valid feet position, or null after every attempt and offset fails. For
     * example, with angle 0, distance 8 and player x 100.3, x = floor(108.3) = 108 and z keeps the
     * player's floored z.
     */
    @Nullable
    private static BlockPos findShamblerSpawnPos(ServerLevel level, ServerPlayer player, BloodShamblerEntity shambler) {
        BlockPos playerPos = player.m_20183_();

        for (int attempt = 0; attempt < SHAMBLER_SPAWN_ATTEMPTS; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double distance = SHAMBLER_SPAWN_MIN_DISTANCE
                    + level.f_46441_.m_188500_() * (SHAMBLER_SPAWN_MAX_DISTANCE - SHAMBLER_SPAWN_MIN_DISTANCE);
            int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
            for (int yOffset : SHAMBLER_Y_OFFSETS) {
                BlockPos candidate = new BlockPos(x, playerPos.m_123342_() + yOffset, z);
                if (canSpawnShamblerAt(level, shambler, candidate)) {
                    return candidate;
                }
            }
        }

        return null;
    }

    /**
     * The checks run in order: the m_6857_ position test, open feet and head blocks, ground
     * support from AIUtils, empty fluid at feet and head, and finally m_45756_ with the shambler's
     * box. That box is m_20205_ wide and m_20206_ tall, centered on the block; with a width of 0.6
     * at x 108, it spans 108.2 to 108.8.
     */
    private static boolean canSpawnShamblerAt(ServerLevel level, BloodShamblerEntity shambler, BlockPos feetPos) {
        if (!level.m_6857_().m_61937_(feetPos)) {
            return false;
        }

        BlockPos headPos = feetPos.m_7494_();
        BlockPos groundPos = feetPos.m_7495_();
        if (!hasOpenSpawnSpace(level, feetPos) || !hasOpenSpawnSpace(level, headPos)) {
            return false;
        }

        BlockState groundState = level.m_8055_(groundPos);
        if (!AIUtils.isSupportBlock(level, groundPos, groundState)) {
            return false;
        }

        if (!level.m_6425_(feetPos).m_76178_() || !level.m_6425_(headPos).m_76178_()) {
            return false;
        }

        double x = feetPos.m_123341_() + 0.5;
        double y = feetPos.m_123342_();
        double z = feetPos.m_123343_() + 0.5;
        AABB targetBox = new AABB(
                x - shambler.m_20205_() / 2.0,
                y,
                z - shambler.m_20205_() / 2.0,
                x + shambler.m_20205_() / 2.0,
                y + shambler.m_20206_(),
                z + shambler.m_20205_() / 2.0);
        return level.m_45756_(shambler, targetBox);
    }

    private static boolean hasOpenSpawnSpace(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // A block counts as open if either the m_60795_ or the m_247087_ check on its state
        // passes.
        return state.m_60795_() || state.m_247087_();
    }

    private static boolean isValidShamblerTarget(ServerPlayer player) {
        // The same player filter as test mode, plus m_213877_, so players failing any of these
        // checks get no shambler.
        return player.m_6084_()
                && !player.m_5833_()
                && !player.m_7500_()
                && !player.m_213877_();
    }

    private static void onBloodMoonEnd(ServerLevel level) {
        // 血月结束时，恢复所有仍处于隐身状态的世界方块。
        ShamblerPhasedBlockTracker.restoreAll(level);

        // 清除血月召唤的蹒跚者。
        for (BloodShamblerEntity shambler : findEntitiesInLevel(level, BloodShamblerEntity.class, BloodShamblerEntity::isBloodMoonSummoned)) {
            // Only shamblers whose isBloodMoonSummoned is true are removed; others stay.
            shambler.m_146870_();
        }

        // 如果血月已被净化，不触发幸存者进度。
        if (BloodMoonTracker.wasBloodMoonPurified()) {
            DestructiveMoon.LOGGER.debug("血月被净化取消，不触发幸存者进度");
            // 血月结束后清理候选集合（但不触发进度）
            bloodMoonSurvivorCandidates.clear();
            bloodMoonShamblerSpawnedPlayers.clear();
            return;
        }

        // 仍存活的候选玩家获得「血月幸存者」进度
        for (ServerPlayer player : level.m_6907_()) {
            // A candidate must still be in the set, since a death during the moon removes it, and
            // must pass m_6084_. Candidates outside the overworld are not rewarded.
            if (bloodMoonSurvivorCandidates.contains(player.m_20148_()) && player.m_6084_()) {
                ModCriteriaTriggers.BLOOD_MOON_SURVIVOR.trigger(player);
                DestructiveMoon.LOGGER.debug("玩家 {} 获得血月幸存者进度", player.m_7755_().getString());
            }
        }

        // 清空候选集合，等待下一次血月
        bloodMoonSurvivorCandidates.clear();
        bloodMoonShamblerSpawnedPlayers.clear();
        DestructiveMoon.LOGGER.debug("血月自然结束，已检查幸存者进度");
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Phased blocks are restored for any server level that unloads. The full tracker reset is
        // limited to the overworld, because the moon state, candidates and flag are all driven
        // from overworld ticks.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        ShamblerPhasedBlockTracker.restoreAll(serverLevel);
        // 仅在主世界卸载时清理
        if (serverLevel.m_46472_().equals(Level.f_46428_)) {
            BloodMoonTracker.reset();
            BloodMoonGazeTracker.reset();
            ScorchingEyeGemHandler.clearAll();
            bloodMoonSurvivorCandidates.clear();
            bloodMoonShamblerSpawnedPlayers.clear();
            shamblerTestProtectionRadii.clear();
            pendingReplacements.clear();
            wasBloodMoonLastTick = false;
            DestructiveMoon.LOGGER.debug("主世界卸载，所有追踪器已重置");
        }
    }

    /**
     * Walks every entity from m_8583_, so cost grows with the level's entity count. Matches are
     * collected into a new list, so the callers' loops run over that list rather than the level's
     * entity iterable.
     */
    private static <T extends Entity> List<T> findEntitiesInLevel(ServerLevel level, Class<T> clazz, Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (clazz.isInstance(entity)) {
                T typed = clazz.cast(entity);
                if (predicate.test(typed)) {
                    result.add(typed);
                }
            }
        }
        return result;
    }

    // ==================== 传送事件 ====================

    @SubscribeEvent
    public static void onPlayerTeleportCommand(EntityTeleportEvent.TeleportCommand event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Followers are moved only when the player's current level is in a blood moon.
        if (!LunarEventHelper.isBloodMoon(player.m_9236_())) {
            return;
        }

        double targetX = event.getTargetX();
        double targetY = event.getTargetY();
        double targetZ = event.getTargetZ();

        ServerLevel level = player.m_284548_();
        // Only zombies whose isForcedTarget returns true for this player, and that pass the
        // m_6084_ and m_213877_ checks, are moved near the target coordinates.
        for (BloodZombieEntity zombie : findEntitiesInLevel(level, BloodZombieEntity.class, mob -> mob.isForcedTarget(player))) {
            if (zombie.m_6084_() && !zombie.m_213877_()) {
                zombie.teleportNearPosition(player, targetX, targetY, targetZ);
            }
        }
        // The player's bound shamblers follow to the destination as well.
        for (BloodShamblerEntity shambler : findEntitiesInLevel(level, BloodShamblerEntity.class, sh -> sh.isBoundTo(player))) {
            shambler.teleportToCommandTarget(player, targetX, targetY, targetZ);
        }
    }

    // ==================== 跨维度传送事件 ====================

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Shambler cleanup happens in the level the player left. If that level is not found by
        // m_129880_, nothing is done, and there is no blood moon check.
        var fromLevel = player.f_8924_.m_129880_(event.getFrom());
        if (fromLevel == null) {
            return;
        }
        for (BloodShamblerEntity shambler : findEntitiesInLevel(fromLevel, BloodShamblerEntity.class, sh -> sh.isBoundTo(player))) {
            shambler.m_146870_();
        }
    }

    // ==================== 伤害事件 ====================

    /**
     * 当 LivingEntity 受到伤害时触发。
     * - II 级血月易伤：受到的伤害翻倍。
     * - 蹒跚者：玩家攻击时尝试锁定所有者，并经护盾结算伤害。
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        // The damage is adjusted in stages, then always written back with setAmount, even when
        // unchanged.
        float newDamage = event.getAmount();

        // 血月注视 II 级易伤
        if (BloodMoonGazeEffect.hasLevel2Effect(target)) {
            float originalDamage = newDamage;
            // This runs before the shield, so the shield sees the raised amount. Per the Javadoc,
            // 4 damage becomes 8 before applyShieldDamage.
            newDamage *= BloodMoonGazeEffect.VULNERABILITY_MULTIPLIER;
            DestructiveMoon.LOGGER.debug("血月注视II级易伤：{} 受到伤害 {} -> {}",
                    target.m_7755_().getString(), originalDamage, newDamage);
        }

        // 蹒跚者护盾
        if (target instanceof BloodShamblerEntity shambler) {
            // The lock runs only when the source's m_7639_ is a Player and tryLockOwner accepts
            // that player. The shield applies to every hit either way.
            if (event.getSource().m_7639_() instanceof Player player && shambler.tryLockOwner(player)) {
                shambler.onOwnerDamagedShambler();
            }

            newDamage = shambler.applyShieldDamage(newDamage);
        }

        event.setAmount(newDamage);
    }

    // ==================== 怪物死亡事件 ====================

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        Level level = entity.m_9236_();

        // Gem handling sees every death before the player and blood zombie branches.
        ScorchingEyeGemHandler.onEntityDeath(entity);

        // 处理玩家死亡
        if (entity instanceof ServerPlayer player) {
            handlePlayerDeath(player, level);
        }

        // 处理血尸击杀
        if (entity instanceof BloodZombieEntity) {
            handleBloodZombieDeath(event, level);
        }
    }

    private static void handlePlayerDeath(ServerPlayer player, Level level) {
        // Death ends test mode for the player.
        shamblerTestProtectionRadii.remove(player.m_20148_());

        // Bound shamblers are removed on any death in a server level, with or without a blood
        // moon.
        if (level instanceof ServerLevel serverLevel) {
            for (BloodShamblerEntity shambler : findEntitiesInLevel(serverLevel, BloodShamblerEntity.class, sh -> sh.isBoundTo(player))) {
                shambler.m_146870_();
                DestructiveMoon.LOGGER.debug("玩家 {} 死亡，绑定蹒跚者已清除", player.m_7755_().getString());
            }
        }

        if (!LunarEventHelper.isBloodMoon(level)) {
            return;
        }
        // remove() returns false for players who were never candidates, so only actual candidates
        // are logged.
        if (bloodMoonSurvivorCandidates.remove(player.m_20148_())) {
            DestructiveMoon.LOGGER.debug("玩家 {} 在血月期间死亡，失去幸存者资格", player.m_7755_().getString());
        }
    }

    private static void handleBloodZombieDeath(LivingDeathEvent event, Level level) {
        // The kill criterion needs a super blood moon in the zombie's level and a ServerPlayer as
        // the source's m_7639_.
        if (!LunarEventHelper.isSuperBloodMoon(level)) {
            return;
        }

        // 检查击杀者是否是玩家
        if (event.getSource().m_7639_() instanceof ServerPlayer player) {
            ModCriteriaTriggers.SUPER_BLOOD_MOON_KILL.trigger(player);
            DestructiveMoon.LOGGER.debug("玩家 {} 获得以血还血进度", player.m_7755_().getString());
        }
    }
}
