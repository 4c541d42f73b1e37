/*
 * Routes Forge events to ScorchingEyeBurnTracker. The class is registered as an event subscriber,
 * so onLivingDamagePost runs for each LivingDamageEvent. The death, tick and clear methods carry
 * no @SubscribeEvent and run only when other code calls them.
 */
package com.fentalin.destructive_moon.compat;

import com.fentalin.destructive_moon.compat.bonus.ScorchingEyeBurnTracker;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 灼热之眼宝石 Mod 事件处理器
 * 注册生命窃取追踪、死亡清理
 */
@Mod.EventBusSubscriber(modid = "destructive_moon")
public class ScorchingEyeGemHandler {

    /**
     * 伤害事件：处理燃烧生命窃取
     */
    @SubscribeEvent
    public static void onLivingDamagePost(LivingDamageEvent event) {
        // Forwards the entity, source and amount as given; the tracker itself filters by damage
        // tag, amount and the level flag.
        ScorchingEyeBurnTracker.handleBurnLifeSteal(
                event.getEntity(), event.getSource(), event.getAmount());
    }

    /** 死亡时追踪器清理 */
    public static void onEntityDeath(LivingEntity entity) {
        ScorchingEyeBurnTracker.onEntityDeath(entity);
    }

    /** Tick 清理追踪器 */
    public static void tickCleanup(ServerLevel level) {
        ScorchingEyeBurnTracker.tickCleanup(level);
    }

    /** 清空所有追踪 */
    public static void clearAll() {
        ScorchingEyeBurnTracker.clearAll();
    }
}
