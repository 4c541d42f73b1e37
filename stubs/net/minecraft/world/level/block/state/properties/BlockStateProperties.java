// Stand-in for Minecraft 1.20.1's BlockStateProperties: shared block state properties.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.core.Direction;

/**
 * Each is a plain Property with a fixed value list, not one of vanilla's typed property classes.
 */
public class BlockStateProperties {
    public static final Property<DoubleBlockHalf> f_61401_ = new Property<>("half", List.of(DoubleBlockHalf.values()));
    public static final Property<Boolean> f_61446_ = new Property<>("open", List.of(false, true));
    public static final Property<Direction> f_61374_ = new Property<>("facing",
            List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));
}
