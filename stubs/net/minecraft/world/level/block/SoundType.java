// Stand-in for Minecraft 1.20.1's SoundType: the sounds of a block.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

/**
 * Keeps only break, place and hit sounds, without vanilla's volume, pitch, step and fall sounds.
 */
public class SoundType {
    public static final SoundType f_56742_ = new SoundType("stone");
    public static final SoundType f_56736_ = new SoundType("wood");
    public static final SoundType f_56739_ = new SoundType("gravel");
    public static final SoundType f_56740_ = new SoundType("grass");
    private final SoundEvent breakSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;

    public SoundType(String name) {
        this.breakSound = new SoundEvent("block." + name + ".break");
        this.placeSound = new SoundEvent("block." + name + ".place");
        this.hitSound = new SoundEvent("block." + name + ".hit");
    }

    public SoundEvent m_56775_() {
        return breakSound;
    }

    public SoundEvent m_56777_() {
        return placeSound;
    }

    public SoundEvent m_56778_() {
        return hitSound;
    }
}
