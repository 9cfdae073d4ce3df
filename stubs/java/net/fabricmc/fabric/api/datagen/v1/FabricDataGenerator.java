// Stand-in for Fabric API's data generator: packs that write into an output folder. No provider
// type is stood in for, since the mod adds none, so a pack here writes nothing.
package net.fabricmc.fabric.api.datagen.v1;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public final class FabricDataGenerator {
    private final Path outputDir;
    private final List<Pack> packs = new ArrayList<>();

    public FabricDataGenerator(Path outputDir) {
        this.outputDir = outputDir;
    }

    public Pack createPack() {
        Pack pack = new Pack();
        packs.add(pack);
        return pack;
    }

    public int packCount() {
        return packs.size();
    }

    /**
     * Prepares the output folder and returns the number of files that the packs wrote into it.
     */
    public long run() throws IOException {
        Files.createDirectories(outputDir);
        try (Stream<Path> files = Files.walk(outputDir)) {
            return files.filter(Files::isRegularFile).count();
        }
    }

    public static final class Pack {
    }
}
