/*
 * Sets up the mod's deferred block registry under the "destructive_moon" namespace, holding a
 * blood block and its block item. Nothing is live until register hands the registry to an event
 * bus.
 */
package com.fentalin.destructive_moon.block;

import com.fentalin.destructive_moon.item.ModItems;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "destructive_moon");

    // 血块：只在血月期间存在；随机刻开启，因为 BloodBlock 重写了随机刻
    public static final RegistryObject<Block> BLOOD_BLOCK = BLOCKS.register("blood_block",
            () -> new BloodBlock(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F).m_60977_()));

    // 血块的方块物品，注册在 ModItems.ITEMS 中，这样才能放置并出现在创造模式标签页里
    public static final RegistryObject<Item> BLOOD_BLOCK_ITEM = ModItems.ITEMS.register("blood_block",
            () -> new BlockItem(BLOOD_BLOCK.get(), new Item.Properties()));

    /**
     * Must run during mod construction with the mod event bus. The item's supplier calls
     * BLOOD_BLOCK.get(), which only resolves once the block registry has been filled, and Forge
     * fills blocks before items.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
