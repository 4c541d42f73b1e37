/*
 * Client-only mod-bus subscriber that writes two log lines when client setup runs.
 */
package com.fentalin.destructive_moon;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * value = Dist.CLIENT keeps this class from subscribing on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = DestructiveMoon.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class DestructiveMoonClient {
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        DestructiveMoon.LOGGER.info("HELLO FROM CLIENT SETUP");
        DestructiveMoon.LOGGER.info("MINECRAFT NAME >> {}", Minecraft.m_91087_().m_91094_().m_92546_());
    }
}
