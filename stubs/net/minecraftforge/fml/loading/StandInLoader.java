// Stand-in for Forge's mod loader (FML): finds, constructs and sets up the mod as Forge does at game start.
package net.minecraftforge.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandInLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("StandInLoader");
    private static final Set<String> COMPANIONS = Set.of("enhancedcelestials", "apotheosis", "champions");
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod";
    private static final Map<ModConfig.Type, ForgeConfigSpec> CONFIGS = new LinkedHashMap<>();
    private static volatile Dist dist = Dist.DEDICATED_SERVER;
    private static volatile Path gameDir;
    private static volatile IEventBus modBus;
    private static volatile Set<String> mods = Set.of();

    private StandInLoader() {
    }

    public static Dist dist() {
        return dist;
    }

    public static IEventBus modBus() {
        return modBus;
    }

    public static Path gameDir() {
        return gameDir;
    }

    /** Ids of the loaded mods (empty before the first load). */
    public static Set<String> mods() {
        return mods;
    }

    /** Called by ModLoadingContext.registerConfig while the mod is constructed. */
    public static synchronized void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        CONFIGS.put(type, spec);
    }

    public static synchronized void load(Dist dist, Path gameDir, Set<String> companionMods) {
        LOGGER.info("Loading on {} with game directory {} and companions {}", dist, gameDir, companionMods);
        ((EventBus) MinecraftForge.EVENT_BUS).clear();
        ForgeRegistries.clearModEntries();
        bootstrap();
        dev.shadowsoffire.apotheosis.Apotheosis.load(companionMods.contains("apotheosis"));
        if (companionMods.contains("champions")) {
            // Champions builds its rank table as its config loads.
            top.theillusivec4.champions.common.rank.RankManager.buildRanks();
        }
        net.minecraft.advancements.CriteriaTriggers.clear();
        net.minecraftforge.common.brewing.BrewingRecipeRegistry.getRecipes().clear();
        CONFIGS.clear();
        for (String id : companionMods) {
            if (!COMPANIONS.contains(id)) {
                throw new IllegalArgumentException("Unknown companion mod " + id + ", expected one of " + COMPANIONS);
            }
        }
        StandInLoader.dist = dist;
        StandInLoader.gameDir = gameDir;

        ClassLoader loader = Objects.requireNonNullElse(Thread.currentThread().getContextClassLoader(), StandInLoader.class.getClassLoader());
        URL modsToml = loader.getResource("META-INF/mods.toml");
        if (modsToml == null) {
            throw new IllegalStateException("No META-INF/mods.toml on the classpath");
        }
        String modId = readModId(modsToml);
        Set<String> loaded = new LinkedHashSet<>(List.of("minecraft", "forge", modId));
        loaded.addAll(companionMods);
        mods = Set.copyOf(loaded);
        LOGGER.info("Mod list: {}", loaded);

        List<Class<?>> annotated = scanAnnotatedClasses(modsToml, loader);
        Class<?> modClass = annotated.stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class found"));

        IEventBus bus = new EventBus();
        modBus = bus;
        LOGGER.info("Constructing mod {} ({})", modId, modClass.getName());
        try {
            modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            // A failing constructor throws at once, whereas Forge collects loading errors and
            // reports them together.
            throw new IllegalStateException("Failed to construct mod " + modId, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modId, e);
        }
        for (Class<?> c : annotated) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(modId))
                    || !Arrays.asList(sub.value()).contains(dist)) {
                continue;
            }
            LOGGER.info("Subscribing {} to the {} bus", c.getName(), sub.bus());
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? bus : MinecraftForge.EVENT_BUS).register(c);
        }

        List<IForgeRegistry<?>> registries = new ArrayList<>(ForgeRegistries.all());
        registries.remove(ForgeRegistries.BLOCKS);
        registries.remove(ForgeRegistries.ITEMS);
        registries.add(0, ForgeRegistries.ITEMS);
        registries.add(0, ForgeRegistries.BLOCKS);
        for (IForgeRegistry<?> registry : registries) {
            LOGGER.info("Posting RegisterEvent for {}", registry.getRegistryKey().m_135782_());
            bus.post(new RegisterEvent(registry));
        }

        // Only the spec's load runs and no ModConfigEvent is posted on the mod bus, unlike Forge,
        // which fires a loading event for each config.
        CONFIGS.forEach((type, spec) -> {
            Path file = gameDir.resolve("config").resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
            LOGGER.info("Loading {} config {}", type, file);
            spec.load(file);
        });

        LOGGER.info("Posting FMLCommonSetupEvent");
        List<Runnable> work = new ArrayList<>();
        bus.post(new FMLCommonSetupEvent(work::add));
        LOGGER.info("Running {} enqueued setup task(s)", work.size());
        work.forEach(Runnable::run);

        LOGGER.info("Posting EntityAttributeCreationEvent");
        bus.post(new EntityAttributeCreationEvent());
        LOGGER.info("Posting SpawnPlacementRegisterEvent");
        bus.post(new SpawnPlacementRegisterEvent());
        for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> tab : ForgeRegistries.get(Registries.f_279569_).getEntries()) {
            LOGGER.info("Posting BuildCreativeModeTabContentsEvent for {}", tab.getKey().m_135782_());
            // No tab is passed to the event here, whereas Forge's event carries the tab whose
            // contents are being built.
            bus.post(new BuildCreativeModeTabContentsEvent());
        }
        if (dist == Dist.CLIENT) {
            LOGGER.info("Posting FMLClientSetupEvent");
            bus.post(new FMLClientSetupEvent());
            LOGGER.info("Posting EntityRenderersEvent.RegisterRenderers");
            bus.post(new EntityRenderersEvent.RegisterRenderers());
        }
        LOGGER.info("Loaded mod {}", modId);
    }

    /** Minecraft's bootstrap: the vanilla blocks, items, entity types, effects and potions register themselves. */
    private static void bootstrap() {
        for (Class<?> c : List.of(Blocks.class, Items.class, EntityType.class, MobEffects.class, Potions.class)) {
            try {
                Class.forName(c.getName(), true, c.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String readModId(URL modsToml) {
        try (InputStream in = modsToml.openStream()) {
            Config config = new TomlParser().parse(in);
            List<Config> modList = config.get("mods");
            return modList.get(0).get("modId");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Classes of the classpath entry (directory or jar) holding mods.toml that carry @Mod or @Mod.EventBusSubscriber. */
    private static List<Class<?>> scanAnnotatedClasses(URL modsToml, ClassLoader loader) {
        String url = modsToml.toString();
        boolean isJar = url.startsWith("jar:");
        try (FileSystem jar = isJar ? FileSystems.newFileSystem(Path.of(URI.create(url.substring(4, url.indexOf("!/")))), (ClassLoader) null) : null) {
            Path root = isJar ? jar.getPath("/") : Path.of(modsToml.toURI()).getParent().getParent();
            LOGGER.info("Scanning {} for mod classes", root.toUri());
            List<Class<?>> found = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                    if (new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(MOD_DESC)) {
                        String rel = root.relativize(file).toString().replace('\\', '/');
                        found.add(Class.forName(rel.substring(0, rel.length() - 6).replace('/', '.'), false, loader));
                    }
                }
            }
            found.removeIf(c -> !c.isAnnotationPresent(Mod.class) && !c.isAnnotationPresent(Mod.EventBusSubscriber.class));
            return found;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
