// Stand-in for Minecraft 1.20.1's ParticleTypes: the particle kinds the mod spawns (named for the record only).
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType f_123762_ = new SimpleParticleType("particle_f_123762_");
    public static final SimpleParticleType f_123760_ = new SimpleParticleType("particle_f_123760_");
    public static final SimpleParticleType f_123813_ = new SimpleParticleType("particle_f_123813_");
    public static final SimpleParticleType f_123771_ = new SimpleParticleType("particle_f_123771_");
    public static final SimpleParticleType f_123797_ = new SimpleParticleType("particle_f_123797_");
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("particle_f_123810_");
    public static final SimpleParticleType f_123784_ = new SimpleParticleType("particle_f_123784_");
    public static final SimpleParticleType f_123789_ = new SimpleParticleType("particle_f_123789_");

    /**
     * As a record, two types with the same name are equal, whereas Minecraft compares particle
     * types by identity.
     */
    public record SimpleParticleType(String name) implements ParticleOptions {
    }
}
