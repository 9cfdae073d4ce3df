// The host runner's start, standing in for the game's launcher and Fabric Loader: it reads the
// mod's fabric.mod.json, starts Mixin with the mod's mixin config, and hands over to the game side
// (host.game.Game) loaded through the weaving class loader.
package host.launch;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Main {
    /**
     * Where each stood-in mod's classes live, so that a mod left out of --mods is absent.
     */
    private static final Map<String, String> MOD_PACKAGES = Map.of(
            "worldedit", "com.sk89q.worldedit.",
            "worldeditcui", "org.enginehub.worldeditcui.",
            "axiom", "com.moulberry.");

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Path dir = Path.of("run");
        Set<String> mods = new LinkedHashSet<>(List.of("xaerominimap", "xaeroworldmap", "worldedit", "worldeditcui", "axiom"));
        boolean datagen = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--dir" -> dir = Path.of(args[++i]);
                case "--mods" -> mods = new LinkedHashSet<>(List.of(args[++i].split(",")));
                case "--datagen" -> datagen = true;
                default -> {
                    System.err.println("Usage: host.launch.Main [--dir DIR] [--mods ID,ID,...] [--datagen]");
                    System.exit(2);
                }
            }
        }

        JsonObject mod;
        try (Reader reader = new InputStreamReader(Main.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = new JsonParser().parse(reader).getAsJsonObject();
        }
        List<String> absent = new ArrayList<>();
        for (Map.Entry<String, String> entry : MOD_PACKAGES.entrySet()) {
            if (!mods.contains(entry.getKey())) {
                absent.add(entry.getValue());
            }
        }
        mods.add(mod.get("id").getAsString());
        HostMixinService.gameLoader = new WeavingClassLoader(Main.class.getClassLoader(), absent);

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        // Each mixins entry must be a plain config name here, since getAsString rejects objects;
        // Fabric Loader also accepts objects with a config and an environment.
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.getAsString());
        }
        MixinExtrasBootstrap.init();
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : mod.getAsJsonObject("entrypoints").entrySet()) {
            List<String> classes = new ArrayList<>();
            // Each entrypoint must be a plain class name here; Fabric Loader also accepts objects
            // that name a language adapter and a value.
            entry.getValue().getAsJsonArray().forEach(name -> classes.add(name.getAsString()));
            entrypoints.put(entry.getKey(), classes);
        }

        Thread.currentThread().setContextClassLoader(HostMixinService.gameLoader);
        Class.forName("host.game.Game", true, HostMixinService.gameLoader)
                .getMethod("run", Path.class, Set.class, boolean.class, Map.class)
                .invoke(null, dir, mods, datagen, entrypoints);
    }
}
