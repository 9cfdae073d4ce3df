// Stand-in for Brigadier's DoubleArgumentType: a number within inclusive bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(String word) throws CommandSyntaxException {
        double value;
        try {
            // Double.parseDouble also takes forms such as 1e3, Infinity or 2.5f, which Brigadier's
            // reader, limited to digits, dots and minus signs, refuses.
            value = Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid double '" + word + "'");
        }
        // The negated tests also refuse NaN, which compares false with every bound.
        if (!(value >= minimum)) {
            throw new CommandSyntaxException("Double must not be less than " + minimum + ", found " + word);
        }
        if (!(value <= maximum)) {
            throw new CommandSyntaxException("Double must not be more than " + maximum + ", found " + word);
        }
        return value;
    }
}
