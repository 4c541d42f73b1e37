/*
 * Declares every item of the destructive_moon namespace on one DeferredRegister. Each item is
 * built through a supplier, so construction waits until Forge's registry event. The three eye
 * items and the detector set stack limits and rarities through Item.Properties. The two spawn eggs
 * take entity RegistryObjects from ModEntities plus two colors each. ModCreativeModeTabs reads
 * these RegistryObjects with .get(), so register has to be called with the mod bus.
 */
package com.fentalin.destructive_moon.item;

import com.fentalin.destructive_moon.entity.ModEntities;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {

    /**
     * Uses the same namespace string as ModCreativeModeTabs and the item.destructive_moon
     * translation keys used by the item classes.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "destructive_moon");

    // 血之眼：触发血月
    public static final RegistryObject<Item> BLOOD_EYE = ITEMS.register("blood_eye",
            () -> new BloodEyeItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE))); // 可叠加16，稀有度：稀有

    // 血骸刷怪蛋
    public static final RegistryObject<Item> BLOOD_ZOMBIE_SPAWN_EGG = ITEMS.register("blood_zombie_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.BLOOD_ZOMBIE, 0x800000, 0x00FF00, new Item.Properties()));

    // 噬月者刷怪蛋
    public static final RegistryObject<Item> BLOOD_SHAMBLER_SPAWN_EGG = ITEMS.register("blood_shambler_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.BLOOD_SHAMBLER, 0x4E465E, 0xC01232, new Item.Properties()));

    // 纯净之眼：阻止血月触发或解除已激活血月
    public static final RegistryObject<Item> PURE_EYE = ITEMS.register("pure_eye",
            () -> new PureEyeItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));
    
    // 灼燃之眼：点燃周围10格内以玩家为目标的敌对生物
    public static final RegistryObject<Item> SCORCHING_EYE = ITEMS.register("scorching_eye",
            () -> new ScorchingEyeItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC))); // 可叠加16，稀有度：史诗

    // 月兆仪：拿在手上右键，如果安装了 Enhanced Celestials 则会判断下一次特殊月相的哪一天距离现在最近，接着弹出动作栏提示是什么月相，距离多少天
    public static final RegistryObject<Item> LUNAR_DETECTOR = ITEMS.register("lunar_detector",
            () -> new LunarDetectorItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON))); // 不可叠加，稀有度：罕见

    public static void register(IEventBus eventBus) {
        // Attaches ITEMS to the bus; none of the suppliers above run without it.
        ITEMS.register(eventBus);
    }
}
