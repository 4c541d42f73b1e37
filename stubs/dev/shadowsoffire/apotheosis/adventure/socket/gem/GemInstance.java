// Stand-in for Apotheosis' GemInstance: one gem socketed in an item, with its rarity and the item's category.
package dev.shadowsoffire.apotheosis.adventure.socket.gem;

import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.bonus.GemBonus;
import dev.shadowsoffire.placebo.reload.DynamicHolder;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.world.item.ItemStack;

public record GemInstance(DynamicHolder<Gem> gem, @Nullable LootRarity rarity, ItemStack gemStack, String category) {
    /** The gem's bonus for the item's category. */
    public Optional<GemBonus> bonus() {
        return gem.isBound() ? gem.get().getBonus(category) : Optional.empty();
    }

    /** A loaded gem of a known rarity, with a bonus for this item that supports that rarity. */
    public boolean isValid() {
        return rarity != null && bonus().filter(b -> b.supports(rarity)).isPresent();
    }
}
