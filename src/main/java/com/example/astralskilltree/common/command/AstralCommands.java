/*
 * Registers the /astral command tree through Forge's command registration event and maps each
 * subcommand onto player data, SkillManager and the network channel. Most handlers follow the same
 * order: change PlayerSkillData, reapply attribute modifiers where skills changed, then
 * synchronize the player so the client sees the result. The reload handler is asynchronous and
 * finishes its per-player refresh on the server thread. Return values are the Brigadier command
 * results, and 0 signals that nothing was done.
 */
package com.example.astralskilltree.common.command;

import com.example.astralskilltree.common.chat.AstralChat;
import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.Archetype;
import com.example.astralskilltree.common.player.PlayerSkillProvider;
import com.example.astralskilltree.common.quest.ArchetypeQuestManager;
import com.example.astralskilltree.common.skill.SkillManager;
import com.example.astralskilltree.common.skill.SkillRegistry;
import com.example.astralskilltree.network.NetworkHandler;
import com.example.astralskilltree.network.OpenSkillTreePacket;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "astral_skill_tree")
public final class AstralCommands {
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) { register(event.getDispatcher()); }

    /**
     * Every subcommand except the bare /astral skills and archetype requires permission level 2.
     * Those two act on the player running the command rather than a target argument. The amount
     * argument rejects values outside 1 to 1,000,000 before givePoints runs. skill_id is greedy,
     * so it takes the rest of the input, and every registered skill id is offered as a suggestion.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // All other subcommands live under "/astral skills".
        dispatcher.register(Commands.m_82127_("astral")
                .then(Commands.m_82127_("skills").executes(context -> open(context.getSource().m_81375_()))
                        .then(Commands.m_82127_("reset").requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> reset(EntityArgument.m_91474_(context, "player")))))
                        .then(Commands.m_82127_("givepoints").requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 1_000_000))
                                                .executes(context -> givePoints(EntityArgument.m_91474_(context, "player"),
                                                        IntegerArgumentType.getInteger(context, "amount"))))))
                        .then(Commands.m_82127_("unlock").requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("skill_id", StringArgumentType.greedyString())
                                                .suggests((context, builder) -> SharedSuggestionProvider
                                                        .m_82981_(SkillRegistry.all().stream()
                                                                .map(skill -> skill.id().toString()), builder))
                                                .executes(context -> unlock(context.getSource(),
                                                        EntityArgument.m_91474_(context, "player"),
                                                        StringArgumentType.getString(context, "skill_id"))))))
                        .then(Commands.m_82127_("unlockall").requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> unlockAll(context.getSource(),
                                                EntityArgument.m_91474_(context, "player")))))
                        .then(Commands.m_82127_("archetype")
                                .then(Commands.m_82129_("archetype", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider
                                                .m_82981_(Arrays.stream(Archetype.values()).map(Archetype::id), builder))
                                        .executes(context -> setArchetype(context.getSource().m_81375_(),
                                                StringArgumentType.getString(context, "archetype")))))
                        .then(Commands.m_82127_("reload").requires(source -> source.m_6761_(2))
                                .executes(context -> reload(context.getSource()))))
        );
    }

    private static int open(ServerPlayer player) {
        // Synchronizes before sending the open packet, so the data is sent ahead of the screen
        // request; the packet goes only to that player.
        SkillManager.synchronize(player);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenSkillTreePacket());
        return 1;
    }

    private static int reset(ServerPlayer player) {
        // When the config disallows resets, the command returns 0 and sends no message.
        if (!ModConfig.ALLOW_ADMIN_RESET.get()) return 0;
        PlayerSkillProvider.get(player).ifPresent(data -> data.refundAll(0));
        // Attribute modifiers are reapplied after the refund so bonuses from removed skills are
        // recomputed, then the state is synchronized. Both steps run even when the player has no
        // skill data.
        SkillManager.reapplyAttributeModifiers(player);
        SkillManager.synchronize(player);
        return 1;
    }

    private static int givePoints(ServerPlayer player, int amount) {
        PlayerSkillProvider.get(player).ifPresent(data -> data.addPoints(amount));
        SkillManager.synchronize(player);
        // The granted amount, 1 to 1,000,000, becomes the command result.
        return amount;
    }

    private static int unlock(CommandSourceStack source, ServerPlayer player, String value) {
        // An id without a colon gets the astral_skill_tree namespace, so abc becomes
        // astral_skill_tree:abc, while text that already contains a namespace is kept as typed.
        ResourceLocation id = ResourceLocation.m_135820_(value.indexOf(':') >= 0 ? value : "astral_skill_tree:" + value);
        // Text that yields no id (null) and ids missing from SkillRegistry both report
        // unknown_skill with the raw input and return 0, leaving the player unchanged.
        if (id == null || SkillRegistry.get(id) == null) {
            source.m_81352_(AstralChat.error(Component.m_237110_("command.astral_skill_tree.unknown_skill", value)));
            return 0;
        }
        SkillManager.unlockAdministrative(player, id);
        source.m_288197_(() -> AstralChat.success(Component.m_237110_(
                "command.astral_skill_tree.unlocked", id.toString(), player.m_5446_())), true);
        return 1;
    }

    private static int unlockAll(CommandSourceStack source, ServerPlayer player) {
        // The number returned by unlockAllAdministrative is both the count shown in chat and the
        // command result.
        int count = SkillManager.unlockAllAdministrative(player);
        source.m_288197_(() -> AstralChat.success(Component.m_237110_(
                "command.astral_skill_tree.unlocked_all", count, player.m_5446_())), true);
        return count;
    }

    private static int reload(CommandSourceStack source) {
        MinecraftServer server = source.m_81377_();
        // Reloads the server's data packs with the currently selected packs.
        server.m_129861_(server.m_129891_().m_10523_()).whenComplete((ignored, error) -> server.execute(() -> {
            if (error != null) {
                source.m_81352_(AstralChat.error(Component.m_237115_("command.astral_skill_tree.reload_failed")));
                return;
            }
            // Each listed player's stored data is normalized against the reloaded definitions and
            // its advancement requirements refreshed. Then modifiers are reapplied and the catalog
            // is sent before the player's own state.
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                PlayerSkillProvider.get(player).ifPresent(data -> {
                    SkillManager.normalizeLoadedData(data);
                    SkillManager.refreshAdvancementRequirements(player, data);
                });
                SkillManager.reapplyAttributeModifiers(player);
                SkillManager.synchronizeCatalog(player);
                SkillManager.synchronize(player);
            }
            // The success message reports how many skills are registered after the reload.
            source.m_288197_(() -> AstralChat.success(Component.m_237110_(
                    "command.astral_skill_tree.reloaded", SkillRegistry.all().size())), true);
        }));
        // Sent right away, usually before the reload finishes; the command returns 1 whatever the
        // outcome.
        source.m_288197_(() -> AstralChat.info(Component.m_237115_(
                "command.astral_skill_tree.reload_started")), true);
        return 1;
    }

    private static int setArchetype(ServerPlayer player, String value) {
        try {
            // Upper-casing with Locale.ROOT matches enum constant names regardless of the server's
            // default locale. An unknown name makes valueOf throw IllegalArgumentException, caught
            // below.
            Archetype archetype = Archetype.valueOf(value.toUpperCase(Locale.ROOT));
            // A one-element array lets the lambda record the result, since a lambda cannot assign
            // a local variable.
            final boolean[] changed = {false};
            PlayerSkillProvider.get(player).ifPresent(data -> {
                changed[0] = data.changeArchetype(archetype);
                if (changed[0]) ArchetypeQuestManager.refresh(player, data);
            });
            // A refused change and a player without skill data both end here and report
            // archetype_locked; quests are refreshed only when the change succeeded.
            if (!changed[0]) {
                player.m_213846_(AstralChat.error(Component.m_237115_(
                        "message.astral_skill_tree.archetype_locked")));
                return 0;
            }
            SkillManager.synchronize(player);
            player.m_213846_(AstralChat.success(Component.m_237110_(
                    "command.astral_skill_tree.archetype_set",
                    Component.m_237115_("archetype.astral_skill_tree." + archetype.id()))));
            return 1;
        } catch (IllegalArgumentException exception) {
            player.m_213846_(AstralChat.error(Component.m_237110_(
                    "command.astral_skill_tree.unknown_archetype", value)));
            return 0;
        }
    }

    private AstralCommands() {}
}
