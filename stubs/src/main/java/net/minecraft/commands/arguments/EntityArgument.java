// Stand-in for Minecraft's EntityArgument: only what Astral Skill Tree calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

/** A player: a name (or UUID), @s, @p or @r. */
public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single, playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) { this.single = single; this.playersOnly = playersOnly; }

    /** player() */
    public static EntityArgument m_91466_() { return new EntityArgument(true, true); }
    public static EntityArgument player() { return m_91466_(); }

    /** getPlayer(context, name) */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }
    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException { return m_91474_(context, name); }

    /**
     * Errors here are literal English; the game uses translatable argument keys.
     */
    @Override public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector = EntitySelector.parse(reader);
        if (single && selector.allowsMany()) {
            reader.setCursor(start);
            throw CommandSyntaxException.at("Only one " + (playersOnly ? "player" : "entity") + " is allowed, but the provided selector allows more than one", reader);
        }
        if (playersOnly && selector.includesEntities()) {
            reader.setCursor(start);
            throw CommandSyntaxException.at("Only players may be affected by this command, but the provided selector includes entities", reader);
        }
        return selector;
    }

    @Override public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> names = new ArrayList<>(List.of("@p", "@r", "@s"));
        if (context.getSource() instanceof CommandSourceStack source && source.m_81377_() != null)
            for (ServerPlayer p : source.m_81377_().m_6846_().m_11314_()) names.add(p.getScoreboardName());
        return SharedSuggestionProvider.m_82981_(names.stream(), builder);
    }
}
