// The host runner's game side, standing in for Minecraft and Fabric Loader: it calls the mod's
// entrypoints, makes the client with a player in a world, builds the client command dispatcher,
// and turns typed lines into what the game would do.
package host.game;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class Game {
    private static final UUID PLAYER_ID = UUID.nameUUIDFromBytes("player".getBytes(StandardCharsets.UTF_8));

    private Game() {
    }

    public static void run(Path dir, Set<String> mods, boolean datagen, Map<String, List<String>> entrypoints) throws Exception {
        FabricLoader.host(dir.resolve("config"), mods);
        if (datagen) {
            FabricDataGenerator generator = new FabricDataGenerator(dir.resolve("generated"));
            for (String name : entrypoints.getOrDefault("fabric-datagen", List.of())) {
                ((DataGeneratorEntrypoint) create(name)).onInitializeDataGenerator(generator);
            }
            long files = generator.run();
            System.out.println("Data generation: " + generator.packCount() + " pack(s) created, " + files + " file(s) written");
            return;
        }

        List<String> main = entrypoints.getOrDefault("main", List.of());
        List<String> client = entrypoints.getOrDefault("client", List.of());
        for (String name : main) {
            ((ModInitializer) create(name)).onInitialize();
        }
        for (String name : client) {
            ((ClientModInitializer) create(name)).onInitializeClient();
        }
        System.out.println("Ran " + main.size() + " main and " + client.size() + " client entrypoint(s); mods: " + String.join(",", mods));

        class_310 game = new class_310(new class_746(PLAYER_ID, 0.5, 64.0, 0.5, 0.0F), world("minecraft:overworld"));
        class_634 packetListener = new class_634();
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
        FabricClientCommandSource source = message -> System.out.println(message);
        MapFrames maps = new MapFrames(dir);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            try {
                switch (words[0]) {
                    case "" -> {
                    }
                    case "tick" -> {
                        int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                        for (int i = 0; i < count; i++) {
                            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(game);
                        }
                    }
                    case "pos" -> {
                        game.field_1724 = new class_746(PLAYER_ID, Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                                Double.parseDouble(words[3]), words.length > 4 ? Float.parseFloat(words[4]) : 0.0F);
                        System.out.println("Player at " + words[1] + " " + words[2] + " " + words[3]);
                    }
                    case "dim" -> {
                        game.field_1687 = world(words[1]);
                        System.out.println("World is now " + words[1]);
                    }
                    case "payload" -> {
                        String[] parts = line.trim().split("\\s+", 3);
                        packetListener.method_11152(new TextPayload(new class_8710.class_9154<>(id(parts[1])), parts.length > 2 ? parts[2] : ""));
                    }
                    case "minimap" -> maps.minimap(game);
                    case "worldmap" -> maps.worldMap(words.length > 1 ? Double.parseDouble(words[1]) : null);
                    case "cuiregion", "cuievent" -> {
                        if (loaded("worldeditcui")) {
                            CuiInput.handle(words, packetListener);
                        }
                    }
                    case "axiom" -> {
                        if (loaded("axiom")) {
                            AxiomInput.handle(words);
                        }
                    }
                    default -> {
                        if (line.trim().startsWith("//")) {
                            if (loaded("worldedit")) {
                                WorldEditInput.handle(game, words);
                            }
                        } else if (line.trim().startsWith("/")) {
                            dispatcher.execute(line.trim().substring(1), source);
                        } else {
                            System.out.println("Unknown line: " + line.trim());
                        }
                    }
                }
            } catch (CommandSyntaxException e) {
                System.out.println("Syntax error: " + e.getMessage());
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
    }

    private static boolean loaded(String modId) {
        if (!FabricLoader.getInstance().isModLoaded(modId)) {
            System.out.println(modId + " is not loaded");
            return false;
        }
        return true;
    }

    private static Object create(String className) throws ReflectiveOperationException {
        // Only a bare class name with a no-argument constructor works here; Fabric Loader's
        // default adapter also takes Class::member references.
        return Class.forName(className, true, Game.class.getClassLoader()).getDeclaredConstructor().newInstance();
    }

    static class_2960 id(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? new class_2960("minecraft", text) : new class_2960(text.substring(0, colon), text.substring(colon + 1));
    }

    private static class_638 world(String dimension) {
        return new class_638(new class_5321<class_1937>(id(dimension)));
    }

    /**
     * A payload whose channel the game has no type for: the channel and the text it carries.
     */
    private record TextPayload(class_8710.class_9154<TextPayload> channel, String text) implements class_8710 {
        @Override
        public class_8710.class_9154<TextPayload> method_56479() {
            return channel;
        }
    }
}
