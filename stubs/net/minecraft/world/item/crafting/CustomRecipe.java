// Stand-in for Minecraft 1.20.1's CustomRecipe: a crafting recipe with code-defined matching.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public abstract class CustomRecipe implements CraftingRecipe {
    public CustomRecipe(ResourceLocation id, CraftingBookCategory category) {
    }

    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        return ItemStack.f_41583_;
    }
}
