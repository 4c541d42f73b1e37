// Stand-in for Apotheosis' ApothBoss: one invader (boss) kind of the boss table, by entity type id and weight.
package dev.shadowsoffire.apotheosis.adventure.boss;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

public final class ApothBoss {
    /** Persistent-data flag every boss mob carries. */
    public static final String BOSS_KEY = "apoth.boss";
    private final ResourceLocation entity;
    private final int weight;
    private final float quality;

    ApothBoss(ResourceLocation entity, int weight, float quality) {
        this.entity = entity;
        this.weight = weight;
        this.quality = quality;
    }

    /** The boss's entity type; null while no loaded mod registers it. */
    @Nullable
    public EntityType<?> getEntity() {
        return ForgeRegistries.ENTITY_TYPES.getValue(entity);
    }

    int weight(float luck) {
        return Math.max(0, weight + Math.round(quality * luck));
    }

    /** A new boss mob at the position, marked with the apoth.boss flag; the caller adds it to the level. */
    @Nullable
    public Mob createBoss(ServerLevelAccessor level, BlockPos pos, RandomSource random, float luck) {
        EntityType<?> type = getEntity();
        if (type == null || !(type.m_20615_(level.m_6018_()) instanceof Mob mob)) {
            return null;
        }
        mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, random.m_188501_() * 360.0F, 0);
        mob.m_6518_(level, level.m_6018_().m_6436_(pos), MobSpawnType.EVENT, null, null);
        mob.getPersistentData().m_128379_(BOSS_KEY, true);
        return mob;
    }
}
