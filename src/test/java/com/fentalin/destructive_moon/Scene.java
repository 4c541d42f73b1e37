/*
 * Builds one test world per instance. The constructor resets the cached statics of three compat
 * classes, loads the mod with the chosen side and companion mods, starts a MinecraftServer and
 * adds one player on the ground. Tests then drive that single server, level and player through
 * tick, run, spawn and the forecast helpers. The forecast helpers need Enhanced Celestials among
 * the companions. Open it in try-with-resources so close stops the server after each test.
 */
package com.fentalin.destructive_moon;

import com.fentalin.destructive_moon.compat.ApotheosisCompat;
import com.fentalin.destructive_moon.compat.ChampionsCompat;
import com.fentalin.destructive_moon.compat.LunarEventHelper;
import dev.corgitaco.enhancedcelestials.EnhancedCelestials;
import dev.corgitaco.enhancedcelestials.api.EnhancedCelestialsRegistry;
import dev.corgitaco.enhancedcelestials.lunarevent.EnhancedCelestialsLunarForecastWorldData;
import dev.corgitaco.enhancedcelestials.lunarevent.LunarEventInstance;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.StandInLoader;

/** Shared test scene: the mod loaded by the stand-in loader, a started server, one op player on the flat ground. */
public final class Scene implements AutoCloseable {
    /**
     * These are the mod ids start() passes to the loader; a test that passes a subset gets a
     * session without the missing mods.
     */
    public static final Set<String> ALL_MODS = Set.of("enhancedcelestials", "apotheosis", "champions");
    /**
     * One block above the server's ground height, so entities placed at this y stand on the floor.
     */
    public static final int GROUND = MinecraftServer.GROUND_Y + 1;
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;

    private Scene(Dist dist, Set<String> companions) {
        // Runs before loading so that anything a previous Scene in this JVM cached, such as
        // whether a companion mod is loaded, is worked out again for this session's mod set.
        forgetStatics(LunarEventHelper.class, ApotheosisCompat.class, ChampionsCompat.class);
        try {
            // Each session gets a fresh temporary game directory; an IOException while creating it
            // is rethrown unchecked.
            StandInLoader.load(dist, Files.createTempDirectory("destructive_moon"), companions);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server = new MinecraftServer();
        server.setConsole(line -> { });
        // Keeps natural spawns out, so the entity counts in tests only see what the test spawned
        // itself.
        server.setMobSpawning(false);
        server.start();
        level = server.m_129783_();
        level.m_8615_(1000);
        player = server.addPlayer("Player", 0.5, GROUND, 0.5, GameType.SURVIVAL, 4);
    }

    /** A server with all three companion mods loaded. */
    public static Scene start() {
        return new Scene(Dist.DEDICATED_SERVER, ALL_MODS);
    }

    public static Scene start(Dist dist, Set<String> companions) {
        return new Scene(dist, companions);
    }

    public static Path gameDir() {
        return StandInLoader.gameDir();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    public int run(String command) {
        return server.runCommand(player, command);
    }

    /**
     * The position is set before the Mob-only call, so that call reads the level at the entity's
     * final block position. Non-Mob entities skip that call and are only placed and added.
     */
    public <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z, MobSpawnType reason) {
        T entity = type.m_20615_(level);
        entity.m_7678_(x, y, z, 0, 0);
        if (entity instanceof Mob mob) {
            mob.m_6518_(level, level.m_6436_(entity.m_20183_()), reason, null, null);
        }
        level.m_7967_(entity);
        return entity;
    }

    public EnhancedCelestialsLunarForecastWorldData forecast() {
        return EnhancedCelestials.lunarForecastWorldData(level).orElseThrow();
    }

    /** Empties the forecast (a new world rolls some special moons ahead). */
    public void clearForecast() {
        EnhancedCelestialsLunarForecastWorldData data = forecast();
        while (true) {
            try {
                data.removeEventInForecast(0);
            } catch (IndexOutOfBoundsException e) {
                return;
            }
        }
    }

    /** Puts the lunar event ("blood_moon", "super_blood_moon", ...) into the forecast, days from today. */
    public void schedule(String event, int daysFromToday) {
        // Inserts at index 0 with day = current day + offset, so schedule("blood_moon", 0) puts a
        // blood moon on today.
        EnhancedCelestialsLunarForecastWorldData data = forecast();
        data.addEventToForecast(0, new LunarEventInstance(ResourceKey.m_135785_(EnhancedCelestialsRegistry.LUNAR_EVENT_KEY,
                new ResourceLocation("enhancedcelestials", event)), data.getCurrentDay() + daysFromToday, true));
    }

    /** Messages shown to the player, oldest first. */
    public List<String> messages() {
        return player.messages.stream().map(ServerPlayer.Message::text).toList();
    }

    /**
     * A new game session in this JVM for the given classes: their non-final static fields (what they cache for a
     * session, e.g. whether a companion mod is loaded) go back to null, false or 0.
     */
    private static void forgetStatics(Class<?>... classes) {
        for (Class<?> c : classes) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                int mods = f.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(mods) && !java.lang.reflect.Modifier.isFinal(mods)) {
                    try {
                        f.setAccessible(true);
                        f.set(null, java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(f.getType(), 1), 0));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    @Override
    public void close() {
        server.stop();
    }
}
