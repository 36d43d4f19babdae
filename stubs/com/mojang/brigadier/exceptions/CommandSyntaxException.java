// Stand-in for Mojang's Brigadier CommandSyntaxException: the checked error for input that does not parse or run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    /** No command matches the input (also used when the source may not see the command). */
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    /** The input stops at a node that has no command; Brigadier uses the same text as for unknown. */
    public static final String INCOMPLETE_COMMAND = UNKNOWN_COMMAND;
    /** An argument could not be parsed. */
    public static final String BAD_ARGUMENT = "Incorrect argument for command";

    public CommandSyntaxException(String message) {
        super(message);
    }
}
