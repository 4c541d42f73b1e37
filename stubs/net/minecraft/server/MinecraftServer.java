// Stand-in for Minecraft 1.20.1's MinecraftServer: an overworld and a nether, players, commands, recipes; each
// tick posts ServerTickEvent START, runs queued tasks, ticks the levels, and posts END.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public class MinecraftServer {
    public static final int GROUND_Y = 63;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Scoreboard scoreboard = new Scoreboard();
    private final RecipeManager recipeManager = new RecipeManager();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<String> consoleLines = new ArrayList<>();
    private Consumer<String> console = System.out::println;
    private Difficulty difficulty = Difficulty.NORMAL;
    private boolean mobSpawning = true;
    private boolean running;
    private boolean ticking;
    private boolean stopRequested;
    private int tickCount;

    public MinecraftServer() {
        // Only the overworld and the nether exist in this stub, while Minecraft's server also
        // creates the End.
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, GROUND_Y));
        levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_, 31));
    }

    /** Starts the server: recipes, advancements, ServerStartingEvent, then the commands. */
    public void start() {
        this.running = true;
        recipeManager.load();
        advancements.load(this::console);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
        Commands.registerHostCommands(dispatcher);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public void tickServer() {
        ticking = true;
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        ticking = false;
        if (stopRequested) {
            stop();
        }
    }

    /** Stops the server once the current tick is over: each level unloads, then ServerStoppedEvent. */
    public void stop() {
        if (!running) {
            return;
        }
        if (ticking) {
            stopRequested = true;
            return;
        }
        // Nothing is saved here, unlike Minecraft's server, which saves its players and levels
        // while stopping.
        this.running = false;
        playerList.m_11314_().forEach(p -> p.m_8960_().stopListening());
        for (ServerLevel level : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    public boolean isRunning() {
        return running;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public int m_129921_() {
        return tickCount;
    }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public RecipeManager m_129894_() {
        return recipeManager;
    }

    public Scoreboard m_129896_() {
        return scoreboard;
    }

    public Difficulty difficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    /** The doMobSpawning game rule: whether monsters spawn naturally. */
    public boolean mobSpawning() {
        return mobSpawning;
    }

    public void setMobSpawning(boolean spawning) {
        this.mobSpawning = spawning;
    }

    /** A player joining the overworld at the position. */
    public ServerPlayer addPlayer(String name, double x, double y, double z, GameType mode, int permissionLevel) {
        ServerLevel level = m_129783_();
        ServerPlayer player = new ServerPlayer(this, level, name);
        player.setGameMode(mode);
        player.setPermissionLevel(permissionLevel);
        player.setAdvancements(new PlayerAdvancements(advancements, player));
        player.m_7678_(x, y, z, 0, 0);
        playerList.m_11314_().add(player);
        level.m_7967_(player);
        return player;
    }

    /** Runs a command line as the player; errors go back to the player. */
    public int runCommand(ServerPlayer player, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        CommandSourceStack source = new CommandSourceStack(this, player, player.permissionLevel());
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_(e.getMessage()));
            return 0;
        }
    }

    public void setConsole(Consumer<String> console) {
        this.console = console;
    }

    public void console(String line) {
        consoleLines.add(line);
        console.accept(line);
    }

    public List<String> consoleLines() {
        return consoleLines;
    }
}
