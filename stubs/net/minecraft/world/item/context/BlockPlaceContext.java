// Stand-in for Minecraft 1.20.1's BlockPlaceContext: placing a block next to the clicked face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos target;

    public BlockPlaceContext(UseOnContext context) {
        super(context);
        BlockPos clicked = context.m_8083_();
        this.target = context.m_43725_().m_8055_(clicked).m_247087_() ? clicked : clicked.m_121945_(context.m_43719_());
    }

    @Override
    public BlockPos m_8083_() {
        return target;
    }
}
