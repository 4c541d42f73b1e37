// Stand-in for Minecraft 1.20.1's LadderBlock: a thin climbable plate against the wall it faces away from.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LadderBlock extends Block {
    public LadderBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected List<Property<?>> stateProperties() {
        return List.of(BlockStateProperties.f_61374_);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state) {
        return plate(state.m_61143_(BlockStateProperties.f_61374_));
    }

    /** A 3/16 thick plate against the side the facing points away from: facing north, it lies on the south side. */
    static VoxelShape plate(Direction facing) {
        double t = 3.0 / 16.0;
        AABB box = switch (facing) {
            case SOUTH -> new AABB(0, 0, 0, 1, 1, t);
            case WEST -> new AABB(1 - t, 0, 0, 1, 1, 1);
            case EAST -> new AABB(0, 0, 0, t, 1, 1);
            default -> new AABB(0, 0, 1 - t, 1, 1, 1);
        };
        return new VoxelShape(List.of(box));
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
