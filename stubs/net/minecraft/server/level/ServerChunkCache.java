// Stand-in for Minecraft 1.20.1's ServerChunkCache: keeps the chunk tickets added to it (all chunks are loaded).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    public final List<Object[]> tickets = new ArrayList<>();

    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.add(new Object[]{type, pos, distance, value});
    }
}
