// Stand-in for brigadier's CommandDispatcher: the command tree, parsing and execution.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * Parses a command word by word down the tree: where the next word is a literal child's name only that literal
 * is tried, otherwise every argument child; children whose requirement the source fails are invisible. The
 * parse that reads the whole input wins; otherwise its error is reported where parsing stopped.
 */
public class CommandDispatcher<S> {
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    public static final String UNKNOWN_ARGUMENT = "Incorrect argument for command";
    public static final String EXPECTED_SEPARATOR = "Expected whitespace to end one argument, but found trailing data";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /**
     * Returns the node the root holds, which is the earlier node when a literal of that name was
     * already registered; brigadier returns the newly built node instead.
     */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    /**
     * Runs only the last matched node's command, once: there are no redirects, forks or result
     * consumers here, unlike brigadier, which can run a command for several sources and sum the
     * results.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            throw CommandSyntaxException.at(parse.getNodes().isEmpty() ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT, reader);
        }
        Command<S> command = parse.getCommand();
        if (command == null) throw CommandSyntaxException.at(UNKNOWN_COMMAND, reader);
        return command.run(parse.buildContext());
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, new StringReader(input), new ParseResults<>(source, List.of(), Map.of(), null, new StringReader(input), Map.of()));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, ParseResults<S> context) {
        S source = context.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : relevantNodes(node, original)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(original);
            ParseResults<S> childContext;
            try {
                childContext = parseNode(child, reader, context);
                if (reader.canRead() && reader.peek() != ' ') throw CommandSyntaxException.at(EXPECTED_SEPARATOR, reader);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, childContext));
            } else {
                potentials.add(childContext);
            }
        }
        if (!potentials.isEmpty()) {
            potentials.sort((a, b) -> {
                boolean aDone = !a.getReader().canRead(), bDone = !b.getReader().canRead();
                if (aDone != bDone) return aDone ? -1 : 1;
                boolean aClean = a.getExceptions().isEmpty(), bClean = b.getExceptions().isEmpty();
                if (aClean != bClean) return aClean ? -1 : 1;
                return 0;
            });
            return potentials.get(0);
        }
        return new ParseResults<>(source, context.getNodes(), context.getArguments(), context.getCommand(), original, errors);
    }

    private ParseResults<S> parseNode(CommandNode<S> child, StringReader reader, ParseResults<S> context) throws CommandSyntaxException {
        if (child instanceof LiteralCommandNode<S> literal) {
            String name = literal.getLiteral();
            int start = reader.getCursor();
            if (reader.canRead(name.length()) && reader.getString().startsWith(name, start)
                    && (!reader.canRead(name.length() + 1) || reader.getString().charAt(start + name.length()) == ' ')) {
                reader.setCursor(start + name.length());
                return context.withNode(child, null, null, reader);
            }
            throw CommandSyntaxException.at("Expected literal " + name, reader);
        }
        ArgumentCommandNode<S, ?> argument = (ArgumentCommandNode<S, ?>) child;
        int start = reader.getCursor();
        try {
            Object value = argument.getType().parse(reader);
            return context.withNode(child, argument.getName(), value, reader);
        } catch (CommandSyntaxException e) {
            if (e.getCursor() < 0) { reader.setCursor(start); throw CommandSyntaxException.at(e.getRawMessage().getString(), reader); }
            throw e;
        } catch (RuntimeException e) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(String.valueOf(e.getMessage()), reader);
        }
    }

    private List<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        String word = reader.getRemaining();
        int space = word.indexOf(' ');
        if (space >= 0) word = word.substring(0, space);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal && literal.getLiteral().equals(word)) return List.of(child);
            if (child instanceof ArgumentCommandNode<?, ?>) arguments.add(child);
        }
        return arguments;
    }

    private void collectUsage(CommandNode<S> node, S source, String prefix, List<String> out) {
        if (!node.canUse(source)) return;
        String here = node == root ? "" : prefix.isEmpty() ? node.getUsageText() : prefix + " " + node.getUsageText();
        if (node.getCommand() != null && node != root) out.add(here);
        for (CommandNode<S> child : node.getChildren()) collectUsage(child, source, here, out);
    }
}
