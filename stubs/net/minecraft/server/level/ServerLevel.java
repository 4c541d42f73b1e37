// Stand-in for Minecraft 1.20.1's ServerLevel: a level of the server; ticks time, scheduled and random block
// ticks and its entities, and adds entities through Forge's join event.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    /** Entity events broadcast (entity id, event byte). */
    public final List<int[]> entityEvents = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int groundY) {
        super(dimension, false, groundY);
        this.server = server;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    @Override
    public Difficulty m_46791_() {
        return server.difficulty();
    }

    /**
     * Minecraft also weighs the day time, the chunk's inhabited time and the moon phase, but this
     * stub uses only the difficulty.
     */
    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance(m_46791_());
    }

    @Override
    public Scoreboard m_6188_() {
        return server.m_129896_();
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public ChunkPos m_6325_(int chunkX, int chunkZ) {
        return new ChunkPos(chunkX, chunkZ);
    }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof ServerPlayer p && !p.m_213877_()) {
                players.add(p);
            }
        }
        return players;
    }

    public Iterable<Entity> m_8583_() {
        return new ArrayList<>(entities);
    }

    @Nullable
    public Entity m_8791_(UUID id) {
        for (Entity e : entities) {
            if (e.m_20148_().equals(id)) {
                return e;
            }
        }
        return null;
    }

    /** Adds the entity unless a join listener cancels it. */
    public boolean m_7967_(Entity entity) {
        if (entities.contains(entity) || MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entity.setLevel(this);
        entities.add(entity);
        entity.onAddedToWorld();
        return true;
    }

    public void m_7605_(Entity entity, byte event) {
        entityEvents.add(new int[]{entity.m_19879_(), event});
    }

    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        recordParticles(particle, count);
        // Returns the particle count, whereas Minecraft returns the number of players the
        // particles were sent to.
        return count;
    }

    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.m_7949_(), block, gameTime + delay));
    }

    public boolean hasScheduledTick(BlockPos pos, Block block) {
        return scheduledTicks.stream().anyMatch(t -> t.pos.equals(pos) && t.block == block);
    }

    public void tick() {
        gameTime++;
        dayTime++;
        net.minecraft.world.level.NaturalSpawner.tick(this);
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = scheduledTicks.iterator(); it.hasNext(); ) {
            ScheduledTick t = it.next();
            if (t.time <= gameTime) {
                due.add(t);
                it.remove();
            }
        }
        for (ScheduledTick t : due) {
            BlockState state = m_8055_(t.pos);
            if (state.m_60713_(t.block)) {
                t.block.m_213897_(state, this, t.pos, f_46441_);
            }
        }
        for (var e : new ArrayList<>(changedBlocks().entrySet())) {
            // Each block in changedBlocks() that ticks randomly has a 3 in 4096 chance per tick,
            // close to Minecraft's default of 3 random picks per 4096-block section, but blocks
            // outside changedBlocks() are never random-ticked here.
            if (e.getValue().m_60823_() && f_46441_.m_188503_(4096) < 3 && m_8055_(e.getKey()) == e.getValue()) {
                e.getValue().m_60734_().m_213898_(e.getValue(), this, e.getKey(), f_46441_);
            }
        }
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.m_213877_() && e.m_9236_() == this) {
                e.m_8119_();
            }
        }
        for (Entity e : new ArrayList<>(entities)) {
            if (e.m_213877_()) {
                removeEntity(e);
            }
        }
    }

    record ScheduledTick(BlockPos pos, Block block, long time) {
    }
}
