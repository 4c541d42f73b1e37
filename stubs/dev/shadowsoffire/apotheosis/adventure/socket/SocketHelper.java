// Stand-in for Apotheosis' SocketHelper: reads and writes the gems socketed in an item's NBT ("gems").
package dev.shadowsoffire.apotheosis.adventure.socket;

import dev.shadowsoffire.apotheosis.Apotheosis;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemInstance;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemItem;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class SocketHelper {
    private static final String GEMS = "gems";

    private SocketHelper() {
    }

    public static SocketedGems getGems(ItemStack stack) {
        List<GemInstance> gems = new ArrayList<>();
        CompoundTag socketed = stack.m_41783_() == null ? new CompoundTag() : stack.m_41783_().m_128469_(GEMS);
        for (String socket : socketed.m_128431_()) {
            ItemStack gem = new ItemStack(Apotheosis.GEM);
            gem.m_41751_(socketed.m_128469_(socket).m_6426_());
            gems.add(new GemInstance(GemItem.getGem(gem), GemItem.getRarity(gem), gem, category(stack)));
        }
        return new SocketedGems(gems);
    }

    /** Puts the gem into the item's next socket (done at a smithing table in the game). */
    public static void socket(ItemStack item, ItemStack gem) {
        CompoundTag gems = item.m_41784_().m_128469_(GEMS);
        gems.m_128365_(String.valueOf(gems.m_128431_().size()), gem.m_41784_().m_6426_());
        item.m_41784_().m_128365_(GEMS, gems);
    }

    /** The item's loot category, from its id: "iron_sword" is a "sword", "iron_chestplate" a "chestplate". */
    private static String category(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id == null ? "" : id.m_135815_().substring(id.m_135815_().lastIndexOf('_') + 1);
    }
}
