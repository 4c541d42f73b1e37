// Stand-in for Minecraft 1.20.1's TransientCraftingContainer: a crafting grid of width x height slots.
package net.minecraft.world.inventory;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class TransientCraftingContainer implements CraftingContainer {
    private final ItemStack[] items;

    public TransientCraftingContainer(int width, int height) {
        this.items = new ItemStack[width * height];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() {
        return items.length;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return items[slot];
    }

    public void m_6836_(int slot, ItemStack stack) {
        // Stores the stack without notifying a menu, which Minecraft's container does.
        items[slot] = stack;
    }
}
