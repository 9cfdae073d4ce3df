// Stand-in for Fabric Loader: answers the config folder and the loaded mod ids that its host sets.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;

public final class FabricLoader {
    private static FabricLoader instance;

    private final Path configDir;
    private final Set<String> loadedMods;

    private FabricLoader(Path configDir, Set<String> loadedMods) {
        this.configDir = configDir;
        this.loadedMods = Set.copyOf(loadedMods);
    }

    /**
     * Called once by the host, before any entrypoint runs.
     */
    public static void host(Path configDir, Set<String> loadedMods) {
        instance = new FabricLoader(configDir, loadedMods);
    }

    /**
     * Null before host runs, unlike Fabric Loader, whose instance always exists.
     */
    public static FabricLoader getInstance() {
        return instance;
    }

    public Path getConfigDir() {
        return configDir;
    }

    public boolean isModLoaded(String id) {
        return loadedMods.contains(id);
    }
}
