// Stand-in for Forge's @Mod: marks the mod entry class; @EventBusSubscriber classes get their static handlers subscribed.
package net.minecraftforge.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import net.minecraftforge.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /** The mod id. */
    String value();

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface EventBusSubscriber {
        /** Mod the subscriber belongs to ("" = the mod of its file). */
        String modid() default "";

        Bus bus() default Bus.FORGE;

        /** Sides on which the class is subscribed. */
        Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };

        enum Bus {
            FORGE,
            MOD
        }
    }
}
