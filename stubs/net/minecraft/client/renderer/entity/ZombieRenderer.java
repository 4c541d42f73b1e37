// Stand-in for Minecraft 1.20.1's ZombieRenderer: the stock zombie renderer with its texture.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;

public class ZombieRenderer extends EntityRenderer<Zombie> {
    public ZombieRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(Zombie entity) {
        return new ResourceLocation("minecraft", "textures/entity/zombie/zombie.png");
    }
}
