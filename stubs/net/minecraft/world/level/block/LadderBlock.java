// Stand-in for Minecraft 1.20.1's LadderBlock: a thin climbable block.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LadderBlock extends Block {
    public LadderBlock(Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state) {
        return new VoxelShape(List.of(new AABB(0, 0, 13.0 / 16.0, 1, 1, 1)));
    }

    @Override
    public boolean isClimbable(BlockState state) {
        return true;
    }

    @Override
    public boolean isPassable(BlockState state) {
        return true;
    }
}
