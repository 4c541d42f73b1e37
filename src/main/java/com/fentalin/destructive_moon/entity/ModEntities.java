/*
 * Declares two monster entity types, blood zombie and blood shambler, in a Forge deferred register
 * for the destructive_moon namespace. Each supplier builds its type from the entity class
 * constructor with its size values (0.6 by 1.95 and 0.7 by 2.0) and its id string. Nothing exists
 * until register hands the deferred register to the mod event bus, after which the RegistryObject
 * fields resolve to the built types.
 */
package com.fentalin.destructive_moon.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 模组实体类型注册
 */
public class ModEntities {

    /**
     * Entries registered here are created lazily by their suppliers, so the entity classes are
     * only constructed into types when the registry event fires.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES,
                    "destructive_moon");

    /**
     * 血月僵尸
     */
    public static final RegistryObject<EntityType<BloodZombieEntity>> BLOOD_ZOMBIE =
            ENTITY_TYPES.register("blood_zombie",
                    () -> EntityType.Builder.m_20704_(BloodZombieEntity::new,
                                    MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.95f) // 尺寸同原版僵尸
                            .m_20712_("blood_zombie"));

    /**
     * 血月蹒跚者
     */
    public static final RegistryObject<EntityType<BloodShamblerEntity>> BLOOD_SHAMBLER =
            ENTITY_TYPES.register("blood_shambler",
                    () -> EntityType.Builder.m_20704_(BloodShamblerEntity::new,
                                    MobCategory.MONSTER)
                            .m_20699_(0.7f, 2.0f)
                            .m_20712_("blood_shambler"));

    /**
     * Must be called with the mod event bus during setup; without it neither entity type is
     * registered.
     */
    public static void register(IEventBus eventBus) {
        ENTITY_TYPES.register(eventBus);
    }
}
