// Stand-in for Minecraft 1.20.1's Items: the vanilla items the mod and its scenes use.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item f_42451_ = register("redstone", new Item(new Item.Properties()));
    public static final Item f_42525_ = register("glowstone_dust", new Item(new Item.Properties()));
    /**
     * These are plain Items, not Minecraft's potion classes, so they cannot be drunk or thrown.
     */
    public static final Item f_42589_ = register("potion", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42736_ = register("splash_potion", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42739_ = register("lingering_potion", new Item(new Item.Properties().m_41487_(1)));
    /**
     * These are plain Items, without Minecraft's durability, attack or armour values.
     */
    public static final Item f_42383_ = register("iron_sword", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42468_ = register("iron_helmet", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42469_ = register("iron_chestplate", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42470_ = register("iron_leggings", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42471_ = register("iron_boots", new Item(new Item.Properties().m_41487_(1)));

    private static Item register(String name, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
