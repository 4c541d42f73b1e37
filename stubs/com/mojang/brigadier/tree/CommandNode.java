// Stand-in for Brigadier's command tree nodes: one class for literal nodes (no type) and argument nodes.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    public Command<S> getCommand() {
        return command;
    }

    /** Adds a child; a child with the same name is merged into the existing one. Returns the node now in the tree. */
    public CommandNode<S> addChild(CommandNode<S> node) {
        CommandNode<S> old = children.putIfAbsent(node.name, node);
        if (old == null) return node;
        if (node.command != null) old.command = node.command;
        node.children.values().forEach(old::addChild);
        return old;
    }

    /**
     * Matches the next word against the children (literals first, then arguments in order), storing a parsed
     * argument in args. Throws the first failure (parse, bounds, requirement) or "Unknown command".
     */
    public CommandNode<S> findChild(StringReader reader, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        List<CommandNode<S>> ordered = new ArrayList<>(children.values());
        ordered.sort(Comparator.comparing((CommandNode<S> c) -> c.type != null));
        for (CommandNode<S> child : ordered) {
            reader.setCursor(start);
            try {
                Object value = child.type != null ? child.type.parse(reader)
                        : reader.readWord().equals(child.name) ? child.name : null;
                if (value == null) continue;
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data"
                            + " at position " + reader.getCursor());
                }
                if (!child.requirement.test(source)) {
                    throw new CommandSyntaxException("Not permitted to use '" + child.name + "'");
                }
                if (child.type != null) args.put(child.name, value);
                return child;
            } catch (CommandSyntaxException e) {
                if (error == null) error = e;
            }
        }
        reader.setCursor(start);
        throw error != null ? error
                : new CommandSyntaxException("Unknown command '" + reader.readWord() + "' at position " + start);
    }
}
