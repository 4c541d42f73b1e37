// Stand-in for Brigadier's StringArgumentType: one word (up to the next space).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String value = reader.readWord();
        // Brigadier's word() returns an empty string here instead of throwing.
        if (value.isEmpty()) throw new CommandSyntaxException("Expected a string at position " + start);
        return value;
    }
}
