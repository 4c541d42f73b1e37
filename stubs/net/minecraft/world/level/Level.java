// Stand-in for Minecraft 1.20.1's Level: a world is a map of block states over a flat ground, a list of
// entities, day time and game time; sounds, particles and crack progress are recorded for reading.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ = dimension("overworld");
    public static final ResourceKey<Level> f_46429_ = dimension("the_nether");
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final int groundY;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final WorldBorder border = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    protected long dayTime;
    /** What the level showed or played, for reading. */
    public final List<String> sounds = new ArrayList<>();
    public final Map<String, Integer> particles = new HashMap<>();
    public final Map<BlockPos, Integer> crackProgress = new HashMap<>();
    public final List<ItemStack> drops = new ArrayList<>();
    public final List<Integer> experience = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide, int groundY) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.groundY = groundY;
    }

    private static ResourceKey<Level> dimension(String name) {
        return ResourceKey.m_135785_(net.minecraft.core.registries.Registries.DIMENSION, new ResourceLocation("minecraft", name));
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public void m_8615_(long time) {
        this.dayTime = time;
    }

    public boolean m_46461_() {
        // Minecraft judges day by how dark the sky is, and it is never day in a dimension with
        // fixed time; here only the time of day counts, so 23000 through 12999 is day.
        long t = dayTime % 24000L;
        return t < 13000L || t >= 23000L;
    }

    public boolean m_46462_() {
        return !m_46461_();
    }

    public WorldBorder m_6857_() {
        return border;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    public abstract net.minecraft.world.scores.Scoreboard m_6188_();

    // ---- blocks ----

    public boolean m_151570_(BlockPos pos) {
        // Every dimension gets the same bounds here; Minecraft takes them from the dimension type.
        return pos.m_123342_() < MIN_Y || pos.m_123342_() >= MAX_Y;
    }

    /** The generated ground: bedrock at the bottom, dirt up to the ground level, air above. */
    private BlockState generated(BlockPos pos) {
        int y = pos.m_123342_();
        if (y == MIN_Y) {
            return Blocks.f_50752_.m_49966_();
        }
        if (y < groundY) {
            return Blocks.f_50493_.m_49966_();
        }
        return y == groundY ? Blocks.f_50440_.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (m_151570_(pos)) {
            // Minecraft returns void air here, not air.
            return Blocks.f_50016_.m_49966_();
        }
        BlockState state = blocks.get(pos);
        return state != null ? state : generated(pos);
    }

    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    /** Sets a block; flag 1 updates the neighbours' shapes. Calls the new block's m_6807_. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) {
            return false;
        }
        BlockState old = m_8055_(pos);
        if (old == state) {
            return false;
        }
        blocks.put(pos.m_7949_(), state);
        crackProgress.remove(pos);
        // Unlike Minecraft, flag 16 stops shape updates only when flag 1 is clear, no neighbour
        // gets neighborChanged, and the old block's onRemove is not called.
        if ((flags & 1) != 0 || (flags & 16) == 0) {
            for (Direction d : Direction.values()) {
                BlockPos n = pos.m_121945_(d);
                BlockState ns = m_8055_(n);
                BlockState updated = ns.m_60734_().m_7417_(ns, d.m_122424_(), state, this, n, pos);
                if (updated != ns) {
                    m_7731_(n, updated, flags);
                }
            }
        }
        state.m_60734_().m_6807_(state, this, pos, old, false);
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        // The block always becomes air and isMoving is ignored; Minecraft leaves the block's fluid
        // behind and adds flag 64 when moving.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** Breaks the block; with drops its item goes to {@link #drops}. */
    public boolean m_46953_(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) {
            return false;
        }
        // The block's own item is dropped rather than loot table results, and a fluid block
        // becomes air rather than its fluid.
        if (dropBlock && state.m_60734_().m_5456_() != null) {
            drops.add(new ItemStack(state.m_60734_()));
        }
        m_5594_(null, pos, state.getSoundType(this, pos, breaker).m_56775_(), SoundSource.BLOCKS, 1.0F, 1.0F);
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public void m_6801_(int breakerId, BlockPos pos, int stage) {
        if (stage < 0 || stage > 9) {
            crackProgress.remove(pos);
        } else {
            crackProgress.put(pos.m_7949_(), stage);
        }
    }

    /** Schedules a block tick after the delay. */
    public abstract void m_186460_(BlockPos pos, Block block, int delay);

    public Map<BlockPos, BlockState> changedBlocks() {
        return blocks;
    }

    /** Collision boxes of the blocks touching the area, in world coordinates. */
    public List<AABB> blockCollisions(AABB area) {
        List<AABB> out = new ArrayList<>();
        for (int x = (int) Math.floor(area.f_82288_) - 1; x <= (int) Math.floor(area.f_82291_); x++) {
            for (int y = (int) Math.floor(area.f_82289_) - 1; y <= (int) Math.floor(area.f_82292_); y++) {
                for (int z = (int) Math.floor(area.f_82290_) - 1; z <= (int) Math.floor(area.f_82293_); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    for (AABB b : m_8055_(p).m_60812_(this, p).m_83299_()) {
                        out.add(b.m_82386_(x, y, z));
                    }
                }
            }
        }
        return out;
    }

    public boolean m_45756_(@Nullable Entity entity, AABB box) {
        // Only blocks count here; Minecraft also counts entities and the world border.
        return blockCollisions(box).stream().noneMatch(b -> b.m_82381_(box));
    }

    /** Whether the straight line between the points passes no block collision box. */
    public boolean clearLine(Vec3 from, Vec3 to) {
        double length = from.m_82554_(to);
        int steps = Math.max(1, (int) Math.ceil(length / 0.1));
        for (int i = 1; i < steps; i++) {
            Vec3 p = from.m_82549_(to.m_82546_(from).m_82490_((double) i / steps));
            BlockPos bp = BlockPos.m_274446_(p);
            Vec3 local = p.m_82520_(-bp.m_123341_(), -bp.m_123342_(), -bp.m_123343_());
            for (AABB b : m_8055_(bp).m_60812_(this, bp).m_83299_()) {
                if (b.m_82390_(local)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Nothing but air above the position. */
    public boolean canSeeSky(BlockPos pos) {
        // Any non-air block blocks the sky, glass included, and only 64 blocks above the higher of
        // the ground and the position are scanned; Minecraft tests for full sky light.
        for (int y = pos.m_123342_() + 1; y < MAX_Y && y <= Math.max(groundY, pos.m_123342_()) + 64; y++) {
            if (!m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).m_60795_()) {
                return false;
            }
        }
        return true;
    }

    // ---- entities ----

    public List<Entity> entities() {
        return entities;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    @Nullable
    public Player m_45924_(double x, double y, double z, double maxDistance, boolean survivalOnly) {
        Player nearest = null;
        double best = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (Entity e : entities) {
            if (e instanceof Player p && !p.m_5833_() && !(survivalOnly && p.m_7500_()) && p.m_6084_()) {
                double d = p.m_20275_(x, y, z);
                if (d < best) {
                    best = d;
                    nearest = p;
                }
            }
        }
        return nearest;
    }

    public void removeEntity(Entity entity) {
        if (entities.remove(entity)) {
            entity.onRemovedFromWorld();
        }
    }

    public void recordExperience(LivingEntity entity, int amount, Player player) {
        experience.add(amount);
    }

    // ---- effects for the players ----

    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound.name());
    }

    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound.name());
    }

    public void recordParticles(ParticleOptions particle, int count) {
        particles.merge(particle.name(), count, Integer::sum);
    }

    public Block blockAt(BlockPos pos) {
        return m_8055_(pos).m_60734_();
    }
}
