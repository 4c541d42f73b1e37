// Stand-in for Forge's DistExecutor: runs code only on the physical side the loader runs as.
package net.minecraftforge.fml;

import java.util.function.Supplier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.StandInLoader;

public final class DistExecutor {
    private DistExecutor() {
    }

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (StandInLoader.dist() == dist) {
            toRun.get().run();
        }
    }
}
