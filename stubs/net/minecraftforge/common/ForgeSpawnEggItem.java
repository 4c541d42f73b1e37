// Stand-in for Forge 47's ForgeSpawnEggItem: a spawn egg whose entity type is looked up when it is used.
package net.minecraftforge.common;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Extends plain Item rather than SpawnEggItem and ignores both colours, and using it on a block
 * skips the spawner and item-NBT handling of Minecraft's spawn eggs.
 */
public class ForgeSpawnEggItem extends Item {
    private final Supplier<? extends EntityType<? extends Mob>> type;

    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Properties props) {
        super(props);
        this.type = type;
    }

    public EntityType<?> getType() {
        return type.get();
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        if (!(context.m_43725_() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
        Entity entity = getType().m_20615_(level);
        if (entity == null) {
            return InteractionResult.FAIL;
        }
        entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0, 0);
        if (entity instanceof Mob mob) {
            mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.SPAWN_EGG, null, null);
        }
        if (!level.m_7967_(entity)) {
            return InteractionResult.FAIL;
        }
        if (context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_) {
            context.stack().m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}
