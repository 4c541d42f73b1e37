package com.fentalin.destructive_moon.lunar;

import com.fentalin.destructive_moon.Scene;
import java.util.List;
import java.util.Set;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.registries.RegistryObject;

/** Issue 3 helpers: a new game session with or without Enhanced Celestials, and right-clicking a held item. */
final class Lunar {
    private Lunar() {
    }

    /** A session with every companion mod and an empty forecast (by day, day time 1000). */
    static Scene start() {
        Scene scene = start(Scene.ALL_MODS);
        scene.clearForecast();
        return scene;
    }

    /** A session with the given companions. */
    static Scene start(Set<String> companions) {
        return Scene.start(Dist.DEDICATED_SERVER, companions);
    }

    static void hold(Scene scene, RegistryObject<Item> item, int count) {
        scene.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item.get(), count));
    }

    /** Right-click with the main hand, as the player does. */
    static InteractionResult use(Scene scene) {
        return scene.player.useItem(InteractionHand.MAIN_HAND);
    }

    static int held(Scene scene) {
        return scene.player.m_21120_(InteractionHand.MAIN_HAND).m_41613_();
    }

    static String lastMessage(Scene scene) {
        List<String> messages = scene.messages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
