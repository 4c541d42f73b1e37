// Stand-in for Minecraft 1.20.1's TicketType: a kind of chunk ticket.
package net.minecraft.server.level;

public record TicketType<T>(String name, long timeout) {
    public static final TicketType<Integer> f_9448_ = new TicketType<>("post_teleport", 5L);
}
