// Stand-in for Minecraft 1.20.1's Block: a kind of block with its states, placement, ticks and shapes.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Each state is made on first request and cached by its value map, and the default starts from
 * each property's first listed value, unlike vanilla, whose StateDefinition builds every state up
 * front.
 */
public class Block extends BlockBehaviour implements ItemLike {
    private final Properties properties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private BlockState defaultState;

    public Block(Properties properties) {
        this.properties = properties;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : stateProperties()) {
            values.put(p, p.m_6908_().get(0));
        }
        this.defaultState = stateFor(values);
    }

    /** The properties this block's states have, with their default first values. */
    protected List<Property<?>> stateProperties() {
        return List.of();
    }

    public Properties properties() {
        return properties;
    }

    public BlockState stateFor(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, new LinkedHashMap<>(values)));
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    protected void m_49959_(BlockState state) {
        this.defaultState = state;
    }

    public VoxelShape getCollisionShape(BlockState state) {
        return properties.hasCollision ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    /**
     * Here only an override makes a block climbable; vanilla and Forge decide it by the climbable
     * block tag.
     */
    public boolean isClimbable(BlockState state) {
        return false;
    }

    public boolean isPassable(BlockState state) {
        return getCollisionShape(state).m_83281_();
    }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    /** State after a neighbour in the direction changed. */
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour, Level level, BlockPos pos, BlockPos neighbourPos) {
        return state;
    }

    /** The state recomputed against all six neighbours. */
    public static BlockState m_49931_(BlockState state, Level level, BlockPos pos) {
        BlockState result = state;
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            result = result.m_60734_().m_7417_(result, d, level.m_8055_(n), level, pos, n);
        }
        return result;
    }

    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
    }

    public String m_7705_() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_();
    }

    @Override
    public Item m_5456_() {
        return Item.BY_BLOCK.get(this);
    }

    @Override
    public String toString() {
        // Gives only the registry key, or "null" when unregistered; vanilla wraps the key as
        // Block{...}.
        return String.valueOf(ForgeRegistries.BLOCKS.getKey(this));
    }
}
