// Stand-in for Minecraft 1.20.1's Blocks: the vanilla blocks the mod and its scenes use.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only a small set of blocks, each registered under the minecraft namespace as it is built.
 */
public class Blocks {
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().m_60996_()));
    public static final Block f_50069_ = register("stone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50493_ = register("dirt", new Block(Properties.m_284310_().m_60978_(0.5F).m_60918_(SoundType.f_56739_)));
    public static final Block f_50440_ = register("grass_block", new Block(Properties.m_284310_().m_60978_(0.6F).m_60918_(SoundType.f_56740_)));
    public static final Block f_50652_ = register("cobblestone", new Block(Properties.m_284310_().m_60913_(2.0F, 6.0F)));
    public static final Block f_50752_ = register("bedrock", new Block(unbreakable()));
    public static final Block f_50258_ = register("unbreakable_f_50258_", new Block(unbreakable()));
    public static final Block f_50257_ = register("unbreakable_f_50257_", new Block(unbreakable()));
    public static final Block f_50142_ = register("unbreakable_f_50142_", new Block(unbreakable()));
    public static final Block f_50272_ = register("unbreakable_f_50272_", new Block(unbreakable()));
    public static final Block f_50448_ = register("unbreakable_f_50448_", new Block(unbreakable()));
    public static final Block f_50447_ = register("unbreakable_f_50447_", new Block(unbreakable()));
    public static final Block f_50375_ = register("unbreakable_f_50375_", new Block(unbreakable()));
    public static final Block f_50677_ = register("unbreakable_f_50677_", new Block(unbreakable()));
    public static final Block f_50678_ = register("unbreakable_f_50678_", new Block(unbreakable()));
    public static final Block f_50154_ = register("oak_door", new DoorBlock(Properties.m_284310_().m_60978_(3.0F).m_60918_(SoundType.f_56736_), true));
    public static final Block f_50155_ = register("ladder", new LadderBlock(Properties.m_284310_().m_60978_(0.4F).m_60918_(SoundType.f_56736_)));
    /**
     * Water is a plain Block with the water flag, not vanilla's liquid block with a level
     * property.
     */
    public static final Block f_49990_ = register("water", new Block(Properties.m_284310_().water().m_60978_(100.0F)));
    /**
     * The chest is a plain Block with the block-entity flag, not vanilla's ChestBlock.
     */
    public static final Block f_50087_ = register("chest", new Block(Properties.m_284310_().m_60978_(2.5F).m_60918_(SoundType.f_56736_).blockEntity()));

    private static Properties unbreakable() {
        return Properties.m_284310_().m_60913_(-1.0F, 3600000.0F);
    }

    private static Block register(String name, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", name), block);
        return block;
    }
}
