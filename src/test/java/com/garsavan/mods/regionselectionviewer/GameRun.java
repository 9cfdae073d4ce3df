package com.garsavan.mods.regionselectionviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the host runner as a user does, in a JVM of its own: the mod's state is static and Mixin's
 * environment is global to a JVM. A mixin whose target stops matching fails the run.
 */
final class GameRun {
    private GameRun() {
    }

    static String run(Path dir, List<String> options, String... lines) throws Exception {
        // The same java binary and classpath as the test JVM, so the child sees the same classes
        // the test compiled against.
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dmixin.debug.countInjections=true",
                "-cp", System.getProperty("java.class.path"),
                "host.launch.Main", "--dir", dir.toString()));
        command.addAll(options);
        // Only stderr is inherited. Stdout is piped so it can be read and searched below.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Closing the stream ends the child's input after the last scripted line.
        try (Writer input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            input.write(String.join("\n", lines) + "\n");
        }
        // Stdout is read to its end before waiting, so a full pipe cannot stall the child. The
        // 60-second limit starts only after the child closes stdout.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), output);
        assertEquals(0, process.exitValue(), output);
        // A run that exits with 0 but prints "Error: " still fails.
        assertFalse(output.contains("Error: "), output);
        return output;
    }

    static String run(Path dir, String... lines) throws Exception {
        return run(dir, List.of(), lines);
    }
}
