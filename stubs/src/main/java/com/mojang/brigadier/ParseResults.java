// Stand-in for brigadier's ParseResults: how far the input was understood, and the errors on the way.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

/**
 * Unlike brigadier's, which wraps a CommandContextBuilder recording a string range per node, this
 * keeps source, matched nodes, arguments and command as flat fields.
 */
public class ParseResults<S> {
    private final S source;
    private final List<CommandNode<S>> nodes;
    private final Map<String, Object> arguments;
    private final Command<S> command;
    private final StringReader reader;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    ParseResults(S source, List<CommandNode<S>> nodes, Map<String, Object> arguments, Command<S> command, StringReader reader,
                 Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.source = source;
        this.nodes = List.copyOf(nodes);
        this.arguments = new LinkedHashMap<>(arguments);
        this.command = command;
        this.reader = reader;
        this.exceptions = exceptions;
    }

    public S getSource() { return source; }
    /** The nodes matched, from the root's child on. */
    public List<CommandNode<S>> getNodes() { return nodes; }
    public Map<String, Object> getArguments() { return arguments; }
    public Command<S> getCommand() { return command; }
    public StringReader getReader() { return reader; }
    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() { return exceptions; }

    public CommandContext<S> buildContext() {
        return new CommandContext<>(source, reader.getString(), arguments, command, nodes.isEmpty() ? null : nodes.get(nodes.size() - 1));
    }

    ParseResults<S> withNode(CommandNode<S> node, String argumentName, Object value, StringReader at) {
        List<CommandNode<S>> n = new ArrayList<>(nodes);
        n.add(node);
        Map<String, Object> args = new LinkedHashMap<>(arguments);
        if (argumentName != null) args.put(argumentName, value);
        return new ParseResults<>(source, n, args, node.getCommand(), at, Map.of());
    }
}
