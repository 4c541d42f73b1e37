/*
 * Entry point of the mod. The constructor attaches registries, setup listeners and the client
 * renderer hook to the mod event bus, registers handlers on the Forge game bus, and registers the
 * COMMON config. Later, common setup registers two gem bonus codecs with Apotheosis, but only when
 * that mod is loaded.
 */
package com.fentalin.destructive_moon;

import com.fentalin.destructive_moon.advancement.ModCriteriaTriggers;
import com.fentalin.destructive_moon.block.ModBlocks;
import com.fentalin.destructive_moon.compat.bonus.ScorchingEyeArmorBonus;
import com.fentalin.destructive_moon.compat.bonus.ScorchingEyeWeaponBonus;
import com.fentalin.destructive_moon.effect.ModMobEffects;
import com.fentalin.destructive_moon.entity.ModEntities;
import com.fentalin.destructive_moon.event.ForgeEventHandler;
import com.fentalin.destructive_moon.event.ModEventBusEvents;
import com.fentalin.destructive_moon.item.ModCreativeModeTabs;
import com.fentalin.destructive_moon.item.ModItems;
import com.fentalin.destructive_moon.potion.ModPotions;
import com.fentalin.destructive_moon.recipe.ModRecipes;
import com.mojang.logging.LogUtils;

import dev.shadowsoffire.apotheosis.adventure.socket.gem.bonus.GemBonus;
import dev.shadowsoffire.placebo.codec.CodecMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(DestructiveMoon.MOD_ID)
public class DestructiveMoon {
    public static final String MOD_ID = "destructive_moon";
    
    public static final Logger LOGGER = LogUtils.getLogger();

    public DestructiveMoon() {
        // Lifecycle and registry events arrive on this mod-specific bus, while game events such as
        // ServerStartingEvent go to MinecraftForge.EVENT_BUS.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // 注册事件监听
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(ForgeEventHandler::registerBrewingRecipes);

        // 注册模组
        ModItems.register(modEventBus);
        ModCreativeModeTabs.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModEntities.register(modEventBus);
        ModMobEffects.register(modEventBus);
        ModPotions.register(modEventBus);
        ModRecipes.register(modEventBus);

        // 注册成就触发器
        ModCriteriaTriggers.register();

        // 注册事件
        modEventBus.addListener(ModEventBusEvents::registerAttributes);
        modEventBus.addListener(ModEventBusEvents::registerSpawnPlacements);

        // 客户端注册
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> modEventBus.addListener(ModEventBusEvents::registerRenderers));

        // Registering the instance hooks up its non-static @SubscribeEvent methods, such as
        // onServerStarting.
        MinecraftForge.EVENT_BUS.register(this);

        // Forge 事件处理与创造模式标签页
        MinecraftForge.EVENT_BUS.register(ForgeEventHandler.class);
        modEventBus.addListener(this::addCreative);

        // 注册配置
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("HELLO FROM COMMON SETUP");
        // 仅当 Apotheosis 存在时注册其宝石词条类型
        if (ModList.get().isLoaded("apotheosis")) {
            // enqueueWork runs the codec registration on the main thread after parallel setup,
            // instead of on a setup worker thread.
            event.enqueueWork(() -> {
                try {
                    CodecMap<GemBonus> codec = GemBonus.CODEC;
                    codec.register(new ResourceLocation(MOD_ID, "scorching_eye_weapon"),
                            ScorchingEyeWeaponBonus.CODEC);
                    codec.register(new ResourceLocation(MOD_ID, "scorching_eye_armor"),
                            ScorchingEyeArmorBonus.CODEC);
                    LOGGER.info("灼热之眼宝石加成类型注册成功");
                } catch (Exception e) {
                    LOGGER.error("灼热之眼宝石加成类型注册失败: {}", e.getMessage());
                }
            });
        }
    }

    private void addCreative(BuildCreativeModeTabContentsEvent event) {
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("HELLO from server starting");
    }
}
