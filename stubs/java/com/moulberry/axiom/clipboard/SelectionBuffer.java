// Stand-in for Axiom's selection buffer: a fixed set of selected blocks.
package com.moulberry.axiom.clipboard;

import com.moulberry.axiomclientapi.funcinterfaces.TriIntConsumer;

import java.util.Set;

import net.minecraft.class_2338;

public final class SelectionBuffer {
    private final Set<class_2338> blocks;

    SelectionBuffer(Set<class_2338> blocks) {
        this.blocks = Set.copyOf(blocks);
    }

    Set<class_2338> blocks() {
        return blocks;
    }

    public boolean isEmpty() {
        return blocks.isEmpty();
    }

    public int size() {
        return blocks.size();
    }

    /**
     * The lowest x, y and z of the selected blocks; null when none is selected.
     */
    public class_2338 min() {
        return blocks.isEmpty() ? null : new class_2338(
                blocks.stream().mapToInt(class_2338::method_10263).min().getAsInt(),
                blocks.stream().mapToInt(class_2338::method_10264).min().getAsInt(),
                blocks.stream().mapToInt(class_2338::method_10260).min().getAsInt());
    }

    public class_2338 max() {
        return blocks.isEmpty() ? null : new class_2338(
                blocks.stream().mapToInt(class_2338::method_10263).max().getAsInt(),
                blocks.stream().mapToInt(class_2338::method_10264).max().getAsInt(),
                blocks.stream().mapToInt(class_2338::method_10260).max().getAsInt());
    }

    public void forEach(TriIntConsumer consumer) {
        for (class_2338 block : blocks) {
            consumer.accept(block.method_10263(), block.method_10264(), block.method_10260());
        }
    }
}
