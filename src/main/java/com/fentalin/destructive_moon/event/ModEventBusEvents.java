/*
 * Fills the registration events for the two custom entity types: their attribute sets, their
 * renderer factories and a spawn rule for the blood zombie only. Each handler just passes the
 * types stored in ModEntities to the event, so those types must already be registered when these
 * events fire.
 */
package com.fentalin.destructive_moon.event;

import com.fentalin.destructive_moon.DestructiveMoon;
import com.fentalin.destructive_moon.client.renderer.BloodShamblerRenderer;
import com.fentalin.destructive_moon.client.renderer.BloodZombieRenderer;
import com.fentalin.destructive_moon.entity.BloodShamblerEntity;
import com.fentalin.destructive_moon.entity.BloodZombieEntity;
import com.fentalin.destructive_moon.entity.ModEntities;

import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * MOD 事件总线上的模组生命周期事件处理器。
 * <p>
 * 负责实体属性注册、实体渲染器注册和生成规则注册。
 * </p>
 *
 * @see ForgeEventHandler 常规 Forge 事件总线事件处理器
 */
public class ModEventBusEvents {

    /**
     * 注册实体属性。
     *
     * @param event EntityAttributeCreationEvent 实体属性创建事件
     */
    @SubscribeEvent
    public static void registerAttributes(final EntityAttributeCreationEvent event) {
        // The blood zombie reuses Zombie's attribute builder unchanged, while the shambler's comes
        // from BloodShamblerEntity; the result of m_22265_ is stored for each type.
        event.put(ModEntities.BLOOD_ZOMBIE.get(), Zombie.m_34328_().m_22265_());
        event.put(ModEntities.BLOOD_SHAMBLER.get(), BloodShamblerEntity.m_34328_().m_22265_());
    }

    /**
     * 将实体类型注册到其对应的渲染器。
     *
     * @param event RegisterRenderers 渲染器注册事件
     */
    @SubscribeEvent
    public static void registerRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        // The constructor references serve as renderer factories that the client calls later with
        // a renderer context.
        event.registerEntityRenderer(ModEntities.BLOOD_ZOMBIE.get(), BloodZombieRenderer::new);
        event.registerEntityRenderer(ModEntities.BLOOD_SHAMBLER.get(), BloodShamblerRenderer::new);
    }

    /**
     * 使用自定义生成规则覆盖血月僵尸。
     *
     * @param event SpawnPlacementRegisterEvent 生成规则注册事件
     */
    @SubscribeEvent
    public static void registerSpawnPlacements(final SpawnPlacementRegisterEvent event) {
        // REPLACE overrides any placement rule already registered for this type instead of
        // combining with it; the shambler gets no spawn rule here.
        event.register(
                ModEntities.BLOOD_ZOMBIE.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BloodZombieEntity::checkBloodZombieSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE
        );
        DestructiveMoon.LOGGER.info("血月僵尸生成规则已注册");
    }
}
