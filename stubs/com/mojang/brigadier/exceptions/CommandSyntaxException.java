// Stand-in for Brigadier's CommandSyntaxException: a checked command failure carrying a message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}
