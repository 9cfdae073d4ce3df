// Stand-in for Brigadier's CommandDispatcher: a tree of literal and argument nodes that parses a
// command line word by word and runs the command of the node it ends on.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /**
     * Literal words must match exactly; among siblings a literal is tried before an argument.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Splitting on whitespace keeps each argument to one word; Brigadier's argument types read
        // the string themselves.
        String[] words = input.trim().split("\\s+");
        Map<String, Object> arguments = new HashMap<>();
        List<? extends ArgumentBuilder<S, ?>> candidates = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : words) {
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : candidates) {
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                for (ArgumentBuilder<S, ?> child : candidates) {
                    if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                        // Only the first argument sibling is tried, and its parse error ends
                        // execution; Brigadier tries every argument sibling.
                        arguments.put(argument.getName(), argument.getType().parse(word));
                        next = child;
                        break;
                    }
                }
            }
            if (next == null) {
                throw new CommandSyntaxException("Unknown or misplaced word '" + word + "' in: " + input.trim());
            }
            node = next;
            candidates = node.getArguments();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command: " + input.trim());
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
