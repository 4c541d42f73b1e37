/*
 * Declares one creative tab in the destructive_moon namespace through a DeferredRegister. The
 * builder supplier sets a translatable title, uses the blood eye as the icon and lists the mod's
 * items and the blood block. The icon and contents lambdas call .get() on entries from ModItems
 * and ModBlocks, so those entries need to exist by the time the lambdas run. register must be
 * called with a bus for the tab to be registered at all.
 */
package com.fentalin.destructive_moon.item;

import com.fentalin.destructive_moon.block.ModBlocks;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeModeTabs {

    // 1. 创建一个用于注册 CreativeModeTab 的 DeferredRegister
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.f_279569_, "destructive_moon");
    
    // 2. 注册您的创造模式标签
    public static final RegistryObject<CreativeModeTab> DESTRUCTIVE_MOON_TAB = CREATIVE_MODE_TABS.register("destructive_moon_tab", // 使用英文ID
        () -> CreativeModeTab.builder()
            // 3. 设置标签的标题（在lang文件中添加对应条目）
            .m_257941_(Component.m_237115_("itemGroup.destructive_moon_tab"))
            
            // 4. 设置标签的图标（玩家在创造模式界面看到的那个图标）
            .m_257737_(() -> new ItemStack(ModItems.BLOOD_EYE.get()))
            
            // 5. 定义标签内要显示的物品
            .m_257501_((parameters, output) -> {
                // 逐个将您的物品添加到页面上
                output.m_246326_(ModItems.BLOOD_EYE.get());
                // Entries appear in the tab in the order of these calls, with the blood block
                // placed between the eyes and the spawn eggs.
                output.m_246326_(ModItems.PURE_EYE.get());
                output.m_246326_(ModItems.SCORCHING_EYE.get());
                output.m_246326_(ModBlocks.BLOOD_BLOCK.get());
                output.m_246326_(ModItems.BLOOD_ZOMBIE_SPAWN_EGG.get());
                output.m_246326_(ModItems.BLOOD_SHAMBLER_SPAWN_EGG.get()); // 噬月者刷怪蛋
                output.m_246326_(ModItems.LUNAR_DETECTOR.get()); // 月兆仪
            }).m_257652_());

    public static void register(IEventBus eventBus) {
        // Attaches the deferred register to the given bus; without this call the tab supplier
        // above never runs.
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
