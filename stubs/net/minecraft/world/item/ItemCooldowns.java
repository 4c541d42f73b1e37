// Stand-in for Minecraft 1.20.1's ItemCooldowns: per item cooldowns counted down each player tick.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> cooldowns = new HashMap<>();

    public void m_41524_(Item item, int ticks) {
        cooldowns.put(item, ticks);
    }

    public boolean m_41519_(Item item) {
        return cooldowns.getOrDefault(item, 0) > 0;
    }

    public void tick() {
        cooldowns.replaceAll((item, t) -> t - 1);
        cooldowns.values().removeIf(t -> t <= 0);
    }
}
