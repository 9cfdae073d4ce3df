// Stand-in for Brigadier's CommandSyntaxException, carrying its own message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
