// Stand-in for Minecraft 1.20.1's CreativeModeTab: a tab whose display items a generator fills.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final DisplayItemsGenerator generator;
    private List<ItemStack> displayItems;

    CreativeModeTab(DisplayItemsGenerator generator) {
        this.generator = generator;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The tab's items, in the order the generator added them. */
    public List<ItemStack> m_261235_() {
        if (displayItems == null) {
            List<ItemStack> items = new ArrayList<>();
            // The list is built once and cached, and duplicates are kept; Minecraft fills it only
            // when the tab's contents are built, and throws on an item added twice.
            generator.accept(new ItemDisplayParameters(), item -> items.add(new ItemStack(item)));
            displayItems = items;
        }
        return displayItems;
    }

    public record ItemDisplayParameters() {
    }

    @FunctionalInterface
    public interface Output {
        void m_246326_(ItemLike item);
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private DisplayItemsGenerator generator = (p, o) -> { };

        /** The title and icon only show in the client's inventory screen. */
        public Builder m_257941_(Component title) {
            return this;
        }

        public Builder m_257737_(Supplier<ItemStack> icon) {
            return this;
        }

        public Builder m_257501_(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(generator);
        }
    }
}
