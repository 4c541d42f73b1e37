// Stand-in for Minecraft 1.20.1's BlockItem: places its block on the clicked face; shows the block's tooltip.
package net.minecraft.world.item;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block m_40614_() {
        return block;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        if (!place.m_43725_().m_8055_(place.m_8083_()).m_247087_()) {
            return InteractionResult.FAIL;
        }
        // Unlike Minecraft, the state is not checked for survival or for entities in the way, and
        // setPlacedBy is never called.
        BlockState state = block.m_5573_(place);
        if (state == null || !place.m_43725_().m_7731_(place.m_8083_(), state, 11)) {
            return InteractionResult.FAIL;
        }
        // Volume and pitch are fixed here; Minecraft derives both from the sound type.
        place.m_43725_().m_5594_(null, place.m_8083_(), state.getSoundType(place.m_43725_(), place.m_8083_(), place.m_43723_()).m_56777_(),
                net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 0.8F);
        if (place.m_43723_() == null || !place.m_43723_().m_150110_().f_35937_) {
            context.stack().m_41774_(1);
        }
        return InteractionResult.SUCCESS;
    }

    /** The block's own tooltip lines. */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        block.m_5871_(stack, level, tooltip, flag);
    }

    @Override
    public String m_5524_() {
        return block.m_7705_();
    }
}
