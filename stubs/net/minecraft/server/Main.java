// Stand-in for Minecraft 1.20.1's dedicated server start: loads the mod the way Forge does, starts a server with
// one op player on a flat world, ticks it 20 times a second, and runs each typed line as that player's command.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Set;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.StandInLoader;

public class Main {
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
        StandInLoader.load(Dist.DEDICATED_SERVER, gameDir, Set.of("enhancedcelestials", "apotheosis", "champions"));
        MinecraftServer server = new MinecraftServer();
        server.start();
        ServerPlayer player = server.addPlayer("Player", 0.5, MinecraftServer.GROUND_Y + 1, 0.5, GameType.SURVIVAL, 4);
        server.console("Player joined the game at 0.5 " + (MinecraftServer.GROUND_Y + 1) + " 0.5; type commands, /stop to quit");
        Thread ticker = new Thread(() -> {
            long next = System.nanoTime();
            while (server.isRunning()) {
                server.tickServer();
                next += 50_000_000L;
                long wait = next - System.nanoTime();
                if (wait > 0) {
                    try {
                        Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            // Exits here: the reader below may still be waiting on a console that is never closed.
            System.exit(0);
        }, "Server thread");
        ticker.setContextClassLoader(Thread.currentThread().getContextClassLoader());
        ticker.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; server.isRunning() && (line = in.readLine()) != null; ) {
            String command = line.trim();
            if (!command.isEmpty()) {
                server.execute(() -> server.runCommand(player, command));
            }
        }
        if (server.isRunning()) {
            server.execute(server::stop);
        }
    }
}
