// Stand-in for Minecraft 1.20.1's BlockState: a block with property values (one shared instance per combination).
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Queries read the owning block's properties or methods, and m_61124_ asks the block's cache for
 * the changed values instead of using vanilla's precomputed neighbour table.
 */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60713_(Block other) {
        return block == other;
    }

    public boolean m_60795_() {
        return block.properties().air;
    }

    public boolean m_247087_() {
        return block.properties().replaceable;
    }

    public float m_60800_(BlockGetter level, BlockPos pos) {
        return block.properties().hardness;
    }

    /**
     * Level and position are not passed on, so a block's shape can depend only on its state,
     * unlike vanilla, which hands both to the block.
     */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return block.getCollisionShape(this);
    }

    public FluidState m_60819_() {
        return block.properties().water ? FluidState.WATER : FluidState.EMPTY;
    }

    public boolean m_155947_() {
        return block.properties().blockEntity;
    }

    public boolean m_60823_() {
        return block.properties().randomTicks;
    }

    public boolean isClimbable() {
        return block.isClimbable(this);
    }

    /** Whether a mob may walk through the cell. */
    public boolean isPassable(BlockGetter level, BlockPos pos) {
        return block.isPassable(this);
    }

    public SoundType getSoundType(BlockGetter level, BlockPos pos, Entity entity) {
        return block.properties().sound;
    }

    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return (T) values.get(property);
    }

    public <T extends Comparable<T>> BlockState m_61124_(Property<T> property, T value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return block.stateFor(changed);
    }

    @Override
    public String toString() {
        return "Block{" + block + "}" + (values.isEmpty() ? "" : values);
    }
}
