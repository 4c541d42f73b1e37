// Stand-in for Apotheosis' GemItem: the gem item (apotheosis:gem); its NBT names the gem and the rarity.
package dev.shadowsoffire.apotheosis.adventure.socket.gem;

import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.placebo.reload.DynamicHolder;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class GemItem extends Item {
    static final String GEM = "gem";
    static final String RARITY = "rarity";

    public GemItem() {
        super(new Item.Properties());
    }

    /** The gem the stack names (unbound when no loaded gem has that id). */
    public static DynamicHolder<Gem> getGem(ItemStack stack) {
        String id = stack.m_41783_() == null ? "" : stack.m_41783_().m_128461_(GEM);
        return new DynamicHolder<>(new ResourceLocation(id.isEmpty() ? "apotheosis:none" : id), GemRegistry.INSTANCE::getValue);
    }

    @Nullable
    public static LootRarity getRarity(ItemStack stack) {
        String id = stack.m_41783_() == null ? "" : stack.m_41783_().m_128461_(RARITY);
        return LootRarity.VALUES.stream().filter(r -> r.id().equals(id)).findFirst().orElse(null);
    }

    /** Named by the gem: "gem.<namespace>.<path>". */
    @Override
    public Component m_7626_(ItemStack stack) {
        DynamicHolder<Gem> gem = getGem(stack);
        if (!gem.isBound()) {
            return super.m_7626_(stack);
        }
        ResourceLocation id = gem.get().getId();
        return Component.m_237115_("gem." + id.m_135827_() + "." + id.m_135815_());
    }

    /** One line per bonus of the gem that supports its rarity. */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        LootRarity rarity = getRarity(stack);
        if (rarity != null && getGem(stack).isBound()) {
            getGem(stack).get().getBonuses().stream().filter(b -> b.supports(rarity))
                    .forEach(b -> tooltip.add(b.getSocketBonusTooltip(stack, rarity)));
        }
    }
}
