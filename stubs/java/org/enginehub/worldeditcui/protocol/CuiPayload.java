// Stand-in for WorldEditCUI's typed CUI payload on the worldedit:cui channel: an event and its
// arguments.
package org.enginehub.worldeditcui.protocol;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;

public record CuiPayload(EventType eventType, List<String> args) implements class_8710 {
    public static final class_8710.class_9154<CuiPayload> ID = new class_8710.class_9154<>(new class_2960("worldedit", "cui"));

    public CuiPayload {
        args = List.copyOf(args);
    }

    @Override
    public class_8710.class_9154<CuiPayload> method_56479() {
        return ID;
    }

    /**
     * The events that start a new selection and that set one of its points.
     */
    public enum EventType {
        SELECTION,
        POINT
    }
}
