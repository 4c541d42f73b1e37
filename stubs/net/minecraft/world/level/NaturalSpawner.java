// Stand-in for Minecraft 1.20.1's NaturalSpawner: at night, groups from the level's monster spawn list (the
// overworld's zombie plus the data pack's forge:add_spawns biome modifiers) spawn 24 to 48 blocks from players.
package net.minecraft.world.level;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.DataResources;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public final class NaturalSpawner {
    private static final int INTERVAL = 20;
    private static final int MIN_DISTANCE = 24;
    private static final int MAX_DISTANCE = 48;
    private static final int MONSTER_CAP = 20;
    private static final Map<ServerLevel, State> STATES = new WeakHashMap<>();

    private NaturalSpawner() {
    }

    /** One entry of a spawn list. */
    public record SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
    }

    /** The level's spawn list and its own seeded random, so the cycles are the same from run to run. */
    private record State(List<SpawnerData> monsters, RandomSource random) {
    }

    private static State state(ServerLevel level) {
        return STATES.computeIfAbsent(level, l -> new State(
                l.m_46472_() == Level.f_46428_ ? overworldMonsters() : List.of(), RandomSource.m_216335_(7L)));
    }

    /** The monster spawn list of the level; only the overworld has one. */
    public static List<SpawnerData> monsters(ServerLevel level) {
        return state(level).monsters;
    }

    private static List<SpawnerData> overworldMonsters() {
        List<SpawnerData> list = new ArrayList<>();
        list.add(new SpawnerData(EntityType.f_20501_, 95, 4, 4));
        // The plainest biome modifier form: type forge:add_spawns, biomes a single tag, spawners one entry or a list.
        for (JsonObject modifier : DataResources.load("forge/biome_modifier").values()) {
            if (!"forge:add_spawns".equals(modifier.get("type").getAsString())
                    || !"#minecraft:is_overworld".equals(modifier.get("biomes").getAsString())) {
                continue;
            }
            JsonElement spawners = modifier.get("spawners");
            for (JsonElement e : spawners.isJsonArray() ? spawners.getAsJsonArray().asList() : List.of(spawners)) {
                JsonObject s = e.getAsJsonObject();
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(s.get("type").getAsString()));
                if (type != null && type.m_20674_() == MobCategory.MONSTER) {
                    list.add(new SpawnerData(type, s.get("weight").getAsInt(), s.get("minCount").getAsInt(),
                            s.get("maxCount").getAsInt()));
                }
            }
        }
        return List.copyOf(list);
    }

    /** Every INTERVAL ticks at night: for each player below the monster cap, one group at a random spot around. */
    public static void tick(ServerLevel level) {
        if (!level.m_7654_().mobSpawning() || !level.m_46462_() || level.m_46467_() % INTERVAL != 0) {
            return;
        }
        State state = state(level);
        if (state.monsters.isEmpty()) {
            return;
        }
        RandomSource random = state.random;
        for (ServerPlayer player : level.m_6907_()) {
            AABB around = player.m_20191_().m_82400_(128);
            if (player.m_5833_() || level.m_6443_(Mob.class, around, m -> m.m_6095_().m_20674_() == MobCategory.MONSTER).size() >= MONSTER_CAP) {
                continue;
            }
            SpawnerData data = pick(state.monsters, random);
            double angle = random.m_188500_() * Math.PI * 2.0;
            double distance = MIN_DISTANCE + random.m_188500_() * (MAX_DISTANCE - MIN_DISTANCE);
            int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
            int count = data.minCount + random.m_188503_(data.maxCount - data.minCount + 1);
            for (int i = 0; i < count; i++) {
                int gx = x + random.m_188503_(5) - 2;
                int gz = z + random.m_188503_(5) - 2;
                BlockPos pos = new BlockPos(gx, surface(level, gx, gz), gz);
                if (level.m_45924_(gx + 0.5, pos.m_123342_(), gz + 0.5, MIN_DISTANCE, false) == null) {
                    spawnAt(level, data.type, pos);
                }
            }
        }
    }

    private static SpawnerData pick(List<SpawnerData> list, RandomSource random) {
        int roll = random.m_188503_(list.stream().mapToInt(SpawnerData::weight).sum());
        for (SpawnerData data : list) {
            roll -= data.weight;
            if (roll < 0) {
                return data;
            }
        }
        return list.get(0);
    }

    /** The height above the top non-air block of the column. */
    private static int surface(ServerLevel level, int x, int z) {
        for (int y = Level.MAX_Y - 1; y > Level.MIN_Y; y--) {
            if (!level.m_8055_(new BlockPos(x, y, z)).m_60795_()) {
                return y + 1;
            }
        }
        return Level.MIN_Y + 1;
    }

    /**
     * One natural spawn attempt of the type at the position: refused unless the type is on the level's monster
     * list, its placement rule (spawn type NATURAL) allows the spot and the mob's box is free there.
     */
    @Nullable
    public static Mob spawnAt(ServerLevel level, EntityType<?> type, BlockPos pos) {
        if (monsters(level).stream().noneMatch(d -> d.type() == type)
                || !SpawnPlacements.m_217074_(type, level, MobSpawnType.NATURAL, pos, level.f_46441_)
                || !(type.m_20615_(level) instanceof Mob mob)) {
            return null;
        }
        mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0F, 0);
        if (!level.m_45756_(mob, mob.m_20191_())) {
            return null;
        }
        mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.NATURAL, null, null);
        return level.m_7967_(mob) ? mob : null;
    }
}
