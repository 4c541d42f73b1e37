// Stand-in for Brigadier's StringReader: a cursor over a command line, read one space-separated word at a time.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Function;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    /** Reads up to the next space or the end (possibly an empty string). */
    public String readWord() {
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        return readNumber("integer", "-?\\d+", Integer::parseInt);
    }

    public double readDouble() throws CommandSyntaxException {
        return readNumber("number", "-?(\\d+\\.?\\d*|\\.\\d+)", Double::parseDouble);
    }

    private <T> T readNumber(String what, String pattern, Function<String, T> parse) throws CommandSyntaxException {
        int start = cursor;
        String word = readWord();
        try {
            if (word.matches(pattern)) return parse.apply(word);
        } catch (NumberFormatException ignored) {
            // out of range: reported below
        }
        cursor = start;
        throw new CommandSyntaxException("Invalid " + what + " '" + word + "' at position " + start);
    }
}
