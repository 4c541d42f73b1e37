// Stand-in for Minecraft 1.20.1's data pack resource loading: reads data/<namespace>/<folder>/**.json from the
// classpath folders.
package net.minecraft.server.packs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public final class DataResources {
    private DataResources() {
    }

    /** Every JSON file under data/<namespace>/<folder>/, by id namespace:relative/path (without .json). */
    public static Map<ResourceLocation, JsonObject> load(String folder) {
        return load("data", folder);
    }

    /** Every JSON file under <root>/<namespace>/<folder>/ (root "data" or "assets"), by id as above. */
    public static Map<ResourceLocation, JsonObject> load(String root, String folder) {
        Map<ResourceLocation, JsonObject> out = new TreeMap<>();
        try {
            Enumeration<URL> roots = Thread.currentThread().getContextClassLoader().getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                // Only classpath roots that are folders on disk are read; roots inside jar files
                // are skipped, whereas the game's resource manager also reads packs from jars and
                // zip archives.
                if (!"file".equals(url.getProtocol())) {
                    continue;
                }
                Path data = Path.of(url.toURI());
                try (Stream<Path> namespaces = Files.list(data)) {
                    for (Path ns : namespaces.toList()) {
                        Path dir = ns.resolve(folder);
                        if (!Files.isDirectory(dir)) {
                            continue;
                        }
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path f : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                                String rel = dir.relativize(f).toString().replace('\\', '/');
                                out.put(new ResourceLocation(ns.getFileName().toString(), rel.substring(0, rel.length() - 5)),
                                        JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject());
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot read " + root + "/" + folder, e);
        }
        return out;
    }
}
