// Stand-in for Forge's launcher class loading: the system class loader that defines every game, stand-in, mod and
// test class itself and runs it through the Mixin transformer with the configs named by the mods.toml files.
package net.minecraftforge.fml.loading.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/** Enabled with -Djava.system.class.loader=net.minecraftforge.fml.loading.mixin.MixinClassLoader. */
public class MixinClassLoader extends ClassLoader {

    /** Loaded by the parent: the JDK, the Mixin library and what it needs, the test runner, and this package. */
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
        "org.objectweb.asm.", "org.slf4j.", "com.google.gson.", "com.google.common.", "com.google.thirdparty.",
        "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.maven.surefire.",
        "net.minecraftforge.fml.loading.mixin."};

    static volatile MixinClassLoader instance;

    static {
        registerAsParallelCapable();
    }

    private final ClassLoader parent;
    private IMixinTransformer transformer;
    private boolean starting;
    private RuntimeException failure;

    public MixinClassLoader(ClassLoader parent) {
        super("destructive_moon-mixin", parent);
        this.parent = parent;
        instance = this;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                String path = name.replace('.', '/') + ".class";
                URL url = parent.getResource(path);
                if (url == null || !("file".equals(url.getProtocol()) || "jar".equals(url.getProtocol()))) {
                    return super.loadClass(name, resolve); // JDK modules (jrt:) and missing classes
                }
                c = define(name, path, url);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    private Class<?> define(String name, String path, URL url) throws ClassNotFoundException {
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        IMixinTransformer mixins = transformer();
        if (mixins != null) {
            synchronized (mixins) {
                bytes = mixins.transformClassBytes(name, name, bytes);
            }
        }
        String s = url.toString();
        String location = s.substring(0, s.length() - path.length());
        if (location.startsWith("jar:")) {
            location = location.substring(4, location.length() - 2); // "jar:<file>!/"
        }
        try {
            CodeSource source = new CodeSource(new URL(location), (CodeSigner[]) null);
            return defineClass(name, bytes, 0, bytes.length, new ProtectionDomain(source, null, this, null));
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    /** Starts Mixin on the first class defined (not in the constructor: the JDK is still setting this loader up). */
    private synchronized IMixinTransformer transformer() {
        if (failure != null) {
            throw failure;
        }
        if (transformer == null && !starting) {
            starting = true;
            try {
                MixinBootstrap.init();
                for (String config : mixinConfigs()) {
                    Mixins.addConfiguration(config);
                }
                // Forge's launcher moves Mixin through INIT to DEFAULT before the game's classes load.
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
                transformer = ModMixinService.transformer;
                if (transformer == null) {
                    throw new IllegalStateException("Mixin offered no transformer");
                }
            } catch (ReflectiveOperationException | IOException | RuntimeException e) {
                failure = new IllegalStateException("Mixin could not start", e);
                throw failure;
            }
        }
        return transformer;
    }

    /** The config of each [[mixins]] entry in every META-INF/mods.toml on the class path. */
    private List<String> mixinConfigs() throws IOException {
        List<String> configs = new ArrayList<>();
        for (URL toml : Collections.list(parent.getResources("META-INF/mods.toml"))) {
            List<Config> mixins = new TomlParser().parse(toml).get("mixins");
            for (Config mixin : mixins == null ? List.<Config>of() : mixins) {
                configs.add(mixin.get("config"));
            }
        }
        return configs;
    }

    /** For Mixin's class tracker. */
    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }
}
