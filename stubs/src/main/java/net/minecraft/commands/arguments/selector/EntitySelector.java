// Stand-in for Minecraft's EntitySelector: a parsed player name or @-selector, resolved when the command runs.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String name;      // a player name, or null for a selector
    private final UUID uuid;
    private final char selector;    // 's', 'p', 'r', 'a', 'e' or 0

    private EntitySelector(String name, UUID uuid, char selector) { this.name = name; this.uuid = uuid; this.selector = selector; }

    public static EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw CommandSyntaxException.at("Missing selector type", reader);
            char type = reader.read();
            if ("sprae".indexOf(type) < 0) {
                reader.setCursor(start);
                throw CommandSyntaxException.at("Unknown selector type '@" + type + "'", reader);
            }
            // Unlike Minecraft, which accepts selector options such as @p[distance=..5], this stub
            // throws as soon as a '[' follows the selector type.
            if (reader.canRead() && reader.peek() == '[') throw CommandSyntaxException.at("Selector options are not supported here", reader);
            return new EntitySelector(null, null, type);
        }
        String token = reader.readUntilSpace();
        if (token.isEmpty() || token.length() > 16 && !token.contains("-")) {
            reader.setCursor(start);
            throw CommandSyntaxException.at("Invalid name or UUID", reader);
        }
        try {
            return new EntitySelector(null, UUID.fromString(token), (char) 0);
        } catch (IllegalArgumentException notUuid) {
            if (token.length() > 16) { reader.setCursor(start); throw CommandSyntaxException.at("Invalid name or UUID", reader); }
            return new EntitySelector(token, null, (char) 0);
        }
    }

    public boolean allowsMany() { return selector == 'a' || selector == 'e'; }
    public boolean includesEntities() { return selector == 'e'; }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> all = source.m_81377_() == null ? List.of() : new ArrayList<>(source.m_81377_().m_6846_().m_11314_());
        List<ServerPlayer> result = new ArrayList<>();
        switch (selector) {
            case 's' -> { if (source.getEntity() instanceof ServerPlayer self) result.add(self); }
            // With no source entity this stub takes the first player in list order, whereas
            // Minecraft picks the player nearest the source's position.
            case 'p' -> {
                if (source.getEntity() != null)
                    all.stream().min(Comparator.comparingDouble(p -> p.m_20280_(source.getEntity()))).ifPresent(result::add);
                else if (!all.isEmpty()) result.add(all.get(0));
            }
            case 'r' -> { if (!all.isEmpty()) result.add(all.get(ThreadLocalRandom.current().nextInt(all.size()))); }
            // Here @e yields only players, while Minecraft's @e also matches entities that are not
            // players.
            case 'a', 'e' -> result.addAll(all);
            default -> {
                for (ServerPlayer p : all) {
                    if (uuid != null ? p.m_20148_().equals(uuid) : p.getScoreboardName().equalsIgnoreCase(name)) { result.add(p); break; }
                }
            }
        }
        return result;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.isEmpty()) throw CommandSyntaxException.of("No player was found");
        return players.get(0);
    }

    @Override public String toString() { return selector != 0 ? "@" + selector : name != null ? name : String.valueOf(uuid); }
}
