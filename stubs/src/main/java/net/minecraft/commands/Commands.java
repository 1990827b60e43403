// Stand-in for Minecraft's Commands: the server's dispatcher and running a command as the game does.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Host entry: {@code new Commands()} holds the dispatcher (post RegisterCommandsEvent with getDispatcher());
 * {@link #performPrefixedCommand} runs "/..." and reports errors to the source as the game shows them:
 * the error line, then up to ten characters before the error and "&lt;--[HERE]".
 */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** literal(name) */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }
    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return m_82127_(name); }
    /** argument(name, type) */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) { return m_82129_(name, type); }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a command (with or without the leading '/'); the result, or 0 when it failed. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        return performCommand(dispatcher, source, command);
    }

    public static int performCommand(CommandDispatcher<CommandSourceStack> dispatcher, CommandSourceStack source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        ParseResults<CommandSourceStack> parse = dispatcher.parse(input, source);
        try {
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int at = Math.min(e.getInput().length(), e.getCursor());
                // The game also adds a click event that puts the command back into chat.
                MutableComponent line = Component.m_237119_().m_130940_(ChatFormatting.GRAY);
                if (at > CommandSyntaxException.CONTEXT_AMOUNT) line.m_130946_("...");
                line.m_130946_(e.getInput().substring(Math.max(0, at - CommandSyntaxException.CONTEXT_AMOUNT), at));
                if (at < e.getInput().length())
                    line.m_7220_(Component.m_237113_(e.getInput().substring(at)).m_130944_(ChatFormatting.RED, ChatFormatting.UNDERLINE));
                line.m_7220_(Component.m_237113_("<--[HERE]").m_130944_(ChatFormatting.RED, ChatFormatting.ITALIC));
                source.m_81352_(line);
            }
            return 0;
        } catch (RuntimeException e) {
            System.err.println("Command exception: /" + input);
            e.printStackTrace();
            // The game sends translatable command.failed, with the exception message in a hover.
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }

}
