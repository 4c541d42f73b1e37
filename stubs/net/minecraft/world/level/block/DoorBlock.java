// Stand-in for Minecraft 1.20.1's DoorBlock: a two-high door (half, open, facing); a half without its partner
// turns to air when its neighbours update.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Has no hinge or powered property, so an open door's plate always turns the same way from its
 * facing; vanilla also picks the plate by hinge side.
 */
public class DoorBlock extends Block {
    public static final Property<Direction> f_52726_ = BlockStateProperties.f_61374_;
    public static final Property<Boolean> f_52727_ = BlockStateProperties.f_61446_;
    public static final Property<DoubleBlockHalf> f_52730_ = BlockStateProperties.f_61401_;
    private final boolean wooden;

    public DoorBlock(Properties properties, boolean wooden) {
        super(properties);
        this.wooden = wooden;
        m_49959_(m_49966_().m_61124_(f_52730_, DoubleBlockHalf.LOWER));
    }

    @Override
    protected List<Property<?>> stateProperties() {
        return List.of(f_52726_, f_52727_, f_52730_);
    }

    /** Whether the state is a door that opens by hand (wooden). */
    public static boolean m_52817_(BlockState state) {
        return state.m_60734_() instanceof DoorBlock door && door.wooden;
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state) {
        Direction facing = state.m_61143_(f_52726_);
        if (state.m_61143_(f_52727_)) {
            facing = facing.m_122427_();
        }
        return LadderBlock.plate(facing);
    }

    @Override
    public boolean isPassable(BlockState state) {
        return state.m_61143_(f_52727_);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour, Level level, BlockPos pos, BlockPos neighbourPos) {
        DoubleBlockHalf half = state.m_61143_(f_52730_);
        if (direction.m_122434_() == Direction.Axis.Y && (half == DoubleBlockHalf.LOWER) == (direction == Direction.UP)) {
            if (neighbour.m_60713_(this) && neighbour.m_61143_(f_52730_) != half) {
                return state.m_61124_(f_52726_, neighbour.m_61143_(f_52726_)).m_61124_(f_52727_, neighbour.m_61143_(f_52727_));
            }
            // Only a missing partner turns a half to air; vanilla also removes the lower half when
            // the block below can no longer hold it.
            return Blocks.f_50016_.m_49966_();
        }
        return state;
    }
}
