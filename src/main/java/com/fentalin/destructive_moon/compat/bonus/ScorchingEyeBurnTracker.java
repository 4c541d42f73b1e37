/*
 * Links each ignited target's UUID to the UUID of the player who ignited it, and heals that player
 * by the full amount of matching damage the target later takes. track() adds or overwrites a link
 * and handleBurnLifeSteal() reads it. onEntityDeath(), tickCleanup() and clearAll() remove links.
 * The map is static and shared across all levels.
 */
package com.fentalin.destructive_moon.compat.bonus;

import com.fentalin.destructive_moon.DestructiveMoon;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * 灼热之眼生命窃取追踪器
 * <p>
 * 被点燃目标的 UUID → 点燃它的玩家 UUID 的映射。
 * <p>
 * 目标受到燃烧伤害时，由 handleBurnLifeSteal() 为对应玩家恢复等量生命值。
 */
public class ScorchingEyeBurnTracker {

    private static final Map<UUID, UUID> burnLifeStealMap = new ConcurrentHashMap<>();

    /**
     * 记录燃烧追踪（在点燃目标时调用）
     */
    public static void track(ServerPlayer player, LivingEntity target) {
        // A later ignition of the same target by another player replaces the earlier link, so only
        // the most recent igniter is healed.
        burnLifeStealMap.put(target.m_20148_(), player.m_20148_());
    }

    /**
     * 处理燃烧生命窃取：目标受到燃烧伤害时，为追踪的玩家恢复等量生命值。
     * 玩家不在线或已死亡时移除追踪。
     */
    public static void handleBurnLifeSteal(LivingEntity target, DamageSource source, float damage) {
        if (!source.m_269533_(DamageTypeTags.f_268745_)) return;
        if (damage <= 0) return;
        if (target.m_9236_().f_46443_) return;

        UUID playerUUID = burnLifeStealMap.get(target.m_20148_());
        if (playerUUID == null) return;

        if (!(target.m_9236_() instanceof ServerLevel serverLevel)) return;
        ServerPlayer player = serverLevel.m_7654_().m_6846_().m_11259_(playerUUID);
        // A missing player, or one for whom m_6084_() is false, ends the link for this target, so
        // later damage no longer tries to heal them.
        if (player == null || !player.m_6084_()) {
            burnLifeStealMap.remove(target.m_20148_());
            return;
        }

        // Heals by exactly the damage dealt: 1.5 damage gives m_5634_(1.5).
        player.m_5634_(damage);

        DestructiveMoon.LOGGER.debug("灼热之眼生命窃取：{} 从 {} 的燃烧中恢复了 {} 生命",
                player.m_7755_().getString(), target.m_7755_().getString(), damage);
    }

    /**
     * 目标死亡时移除追踪
     */
    public static void onEntityDeath(LivingEntity entity) {
        burnLifeStealMap.remove(entity.m_20148_());
    }

    /**
     * Tick 清理：移除已死亡/不存在/燃烧效果结束的实体和已下线玩家
     */
    public static void tickCleanup(ServerLevel level) {
        // An empty map skips the server lookup and the scan over every level.
        if (burnLifeStealMap.isEmpty()) return;
        MinecraftServer server = level.m_7654_();
        // An entry is dropped when no online player matches its value. It is also dropped when the
        // first level holding the target reports m_6084_() false or m_20094_() at zero or below,
        // or when no level holds the target at all.
        burnLifeStealMap.entrySet().removeIf(entry -> {
            if (server.m_6846_().m_11259_(entry.getValue()) == null) return true;
            for (ServerLevel serverLevel : server.m_129785_()) {
                Entity entity = serverLevel.m_8791_(entry.getKey());
                if (entity != null) {
                    return !entity.m_6084_() || entity.m_20094_() <= 0;
                }
            }
            return true;
        });
    }

    /**
     * 全部清空
     */
    public static void clearAll() {
        burnLifeStealMap.clear();
    }
}
