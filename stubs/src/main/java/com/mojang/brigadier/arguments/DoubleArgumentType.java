// Stand-in for Brigadier's DoubleArgumentType: a double argument with inclusive bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum, maximum;

    private DoubleArgumentType(double minimum, double maximum) { this.minimum = minimum; this.maximum = maximum; }

    /**
     * Only the unbounded doubleArg() factory exists here, while Brigadier also offers
     * doubleArg(min) and doubleArg(min, max).
     */
    public static DoubleArgumentType doubleArg() { return new DoubleArgumentType(-Double.MAX_VALUE, Double.MAX_VALUE); }

    public static double getDouble(CommandContext<?> context, String name) { return context.getArgument(name, Double.class); }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double result = reader.readDouble();
        if (result < minimum) { reader.setCursor(start); throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.doubleTooLow().createWithContext(reader, result, minimum); }
        if (result > maximum) { reader.setCursor(start); throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.doubleTooHigh().createWithContext(reader, result, maximum); }
        return result;
    }
}
