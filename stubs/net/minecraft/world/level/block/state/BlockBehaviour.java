// Stand-in for Minecraft 1.20.1's BlockBehaviour: block properties (strength, collision, ticking, sound).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.SoundType;

/**
 * Holds only a Properties builder with public fields, without vanilla's block callbacks.
 */
public abstract class BlockBehaviour {
    public static class Properties {
        public float hardness;
        public boolean hasCollision = true;
        public boolean randomTicks;
        public boolean air;
        public boolean replaceable;
        public boolean blockEntity;
        public boolean water;
        public SoundType sound = SoundType.f_56742_;

        public static Properties m_284310_() {
            return new Properties();
        }

        /**
         * The resistance argument is dropped and only hardness is kept; vanilla also stores
         * explosion resistance.
         */
        public Properties m_60913_(float hardness, float resistance) {
            this.hardness = hardness;
            return this;
        }

        public Properties m_60978_(float hardness) {
            return m_60913_(hardness, hardness);
        }

        public Properties m_60977_() {
            this.randomTicks = true;
            return this;
        }

        public Properties m_60918_(SoundType sound) {
            this.sound = sound;
            return this;
        }

        public Properties m_60996_() {
            this.air = true;
            this.hasCollision = false;
            this.replaceable = true;
            return this;
        }

        public Properties blockEntity() {
            this.blockEntity = true;
            return this;
        }

        public Properties water() {
            this.water = true;
            this.hasCollision = false;
            this.replaceable = true;
            return this;
        }
    }
}
