/*
 * End-to-end server tests that run the mod's server logic through a Game: admin commands, messages
 * sent as the client sends them, ticks, combat, dimension changes and data-pack reloads. Most
 * tests read the reply key through Game.send and check points, ranks, cooldowns and statistics in
 * the player's data against worked numbers. Config values and the skill tree are shared between
 * tests. Tests that change a config restore it in finally, and restoreTree puts the default tree
 * back after every test.
 */
package com.example.astralskilltree;

import static com.example.astralskilltree.Game.skill;
import static org.junit.jupiter.api.Assertions.*;

import com.example.astralskilltree.client.ClientSkillState;
import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.item.ModItems;
import com.example.astralskilltree.common.player.Archetype;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.player.PlayerSkillProvider;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillRegistry;
import com.example.astralskilltree.network.ActivateSkillPacket;
import com.example.astralskilltree.network.LearnSkillPacket;
import com.example.astralskilltree.network.ManageBuildPacket;
import com.example.astralskilltree.network.RefundSkillsPacket;
import com.example.astralskilltree.network.ResetSkillsPacket;
import com.example.astralskilltree.network.SetArchetypePacket;
import com.example.astralskilltree.network.UpgradeSkillPacket;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The server's jobs, each run through the mod as the stand-in game joins it. */
class ServerJobsTest {
    static final ResourceLocation HEAVY_BLOW = skill("heavy_blow"), SHOCKWAVE = skill("shockwave"),
            REACTIVE_ARMOR = skill("reactive_armor"), IRON_SKIN = skill("iron_skin"), LAST_STAND = skill("last_stand");

    /**
     * The data-pack test replaces the registry's tree, and resetting after each test stops that
     * change from reaching the next one.
     */
    @AfterEach
    void restoreTree() { SkillRegistry.resetDefaults(); }

    @Test
    void modStartRegistersItemConfigsTreeAndChannel() {
        // loadMod returns at once if the mod is already loaded, so this call only makes sure it
        // has run before the item, configs and tree are checked.
        Game.loadMod();
        assertEquals(new ResourceLocation("astral_skill_tree", "skill_point_fragment"), ModItems.SKILL_POINT_FRAGMENT.getId());
        assertNotNull(ModItems.SKILL_POINT_FRAGMENT.get());
        assertTrue(Files.exists(Game.home.resolve("config/astral_skill_tree-common.toml")));
        assertTrue(Files.exists(Game.home.resolve("config/astral_skill_tree-client.toml")));
        // 180 built-in nodes, the same count the data-pack test requires for a replacement tree.
        assertEquals(180, SkillRegistry.all().size());
        try (Game game = new Game()) {
            // The client starts at zero points because the Game constructor clears
            // ClientSkillState.
            assertEquals(0, ClientSkillState.data().skillPoints());
            game.command("astral skills givepoints Dev 3");
            // After one tick, the three points have reached the client through the sync message.
            game.tick(1);
            assertEquals(3, ClientSkillState.data().skillPoints(), "login subscribers, command and the sync message joined");
        }
    }

    @Test
    void dataPackTreeReplacesTheBuiltInOneOnlyWhenValid() throws IOException {
        try (Game game = new Game()) {
            // Writes the whole built-in tree into a world data pack, one JSON file per node named
            // after its path, with HEAVY_BLOW's cost raised to 2.
            Path skills = game.server.getWorldDir().resolve("datapacks/test/data/astral_skill_tree/skills");
            Files.createDirectories(skills);
            for (SkillDefinition d : SkillRegistry.all()) {
                JsonObject json = toJson(d);
                if (d.id().equals(HEAVY_BLOW)) json.addProperty("cost", 2);
                Files.writeString(skills.resolve(d.id().m_135815_() + ".json"), json.toString());
            }
            // A valid, complete tree takes effect after the reload, so HEAVY_BLOW now costs 2.
            game.command("astral skills reload");
            game.tick(1);
            assertEquals(2, SkillRegistry.get(HEAVY_BLOW).cost());

            // broken.json holds only a branch and a type, and the reload that follows keeps the
            // tree that costs 2.
            Files.writeString(skills.resolve("broken.json"), "{\"branch\":\"strength\",\"type\":\"passive\"}");
            game.command("astral skills reload");
            assertEquals(2, SkillRegistry.get(HEAVY_BLOW).cost(), "an invalid file keeps the tree before");

            // The bad file is removed but two nodes are deleted as well. That leaves 178 files,
            // under 180, so this reload is refused too.
            Files.delete(skills.resolve("broken.json"));
            Files.delete(skills.resolve("heavy_blow.json"));
            Files.delete(skills.resolve("executioner.json"));
            game.command("astral skills reload");
            assertEquals(2, SkillRegistry.get(HEAVY_BLOW).cost(), "fewer than 180 keeps the tree before");
        }
    }

    static JsonObject toJson(SkillDefinition d) {
        // Builds a definition in the data-pack shape that the reload reads back: id, branch, type,
        // position, cost, max_rank, level, requires, requires_any, a requirements object and an
        // effect object.
        JsonObject json = new JsonObject(), position = new JsonObject(), effect = new JsonObject(), requirements = new JsonObject();
        json.addProperty("id", d.id().toString());
        json.addProperty("branch", d.branch().id());
        json.addProperty("type", d.type().name());
        position.addProperty("x", d.x());
        position.addProperty("y", d.y());
        json.add("position", position);
        json.addProperty("cost", d.cost());
        json.addProperty("max_rank", d.maxRank());
        json.addProperty("level", d.level());
        JsonArray requires = new JsonArray(), any = new JsonArray(), conflicts = new JsonArray();
        d.prerequisites().forEach(id -> requires.add(id.toString()));
        d.alternativePrerequisites().forEach(id -> any.add(id.toString()));
        d.requirements().conflictingSkills().forEach(id -> conflicts.add(id.toString()));
        json.add("requires", requires);
        json.add("requires_any", any);
        requirements.addProperty("min_player_level", d.requirements().minPlayerLevel());
        // The advancement key is left out, rather than written as null, when the node has none.
        if (d.requirements().advancement() != null) requirements.addProperty("advancement", d.requirements().advancement().toString());
        JsonArray dimensions = new JsonArray(), bosses = new JsonArray();
        d.requirements().visitedDimensions().forEach(key -> dimensions.add(key.m_135782_().toString()));
        d.requirements().defeatedBosses().forEach(bosses::add);
        requirements.add("visited_dimensions", dimensions);
        requirements.add("defeated_bosses", bosses);
        requirements.add("conflicting_skills", conflicts);
        json.add("requirements", requirements);
        json.addProperty("icon", d.icon().toString());
        effect.addProperty("type", d.effect().type());
        effect.addProperty("cooldown_ticks", d.effect().cooldownTicks());
        // Each entry in the effect's values becomes an extra property beside type and
        // cooldown_ticks.
        d.effect().values().forEach(effect::addProperty);
        json.add("effect", effect);
        return json;
    }

    @Test
    void playerDataIsSavedKeptAfterDeathAndCopiedFromTheEnd() {
        // Both Games share one world directory, so the second one loads what the first saved when
        // it closed.
        Path world = Game.temporary("astral-world");
        try (Game game = new Game(world)) {
            game.command("astral skills givepoints Dev 4");
            game.command("astral skills unlock Dev heavy_blow");
        }
        try (Game game = new Game(world)) {
            // Unlocking heavy_blow spends 1 of the 4 points given, so only the sum of unspent and
            // spent points is checked.
            assertEquals(4, game.data().skillPoints() + game.data().spentPoints(), "loaded with the player");
            assertTrue(ClientSkillState.data().hasSkill(HEAVY_BLOW), "sent to the client on login");
            game.dev().kill();
            game.tick(1);
            assertTrue(game.data().hasSkill(HEAVY_BLOW), "kept after death");
            game.server.changeDimension(game.dev(), Level.f_46430_);
            // One block is placed and mined in the other dimension before returning, so
            // blocks_mined is 1 in the copied data.
            game.dev().level().setBlock(BlockPos.ZERO, Blocks.STONE.m_49966_());
            game.dev().destroyBlock(BlockPos.ZERO);
            game.server.changeDimension(game.dev(), Level.OVERWORLD);
            assertTrue(game.data().hasSkill(HEAVY_BLOW), "copied on return from the End");
            assertEquals(1, game.data().spentPoints());
            assertEquals(1, game.data().statistic("blocks_mined"), "with what changed since the data was last sent");
        }
    }

    @Test
    void experienceAdvancementsDimensionsAndStrongKillsEarnPoints() {
        try (Game game = new Game()) {
            ServerPlayer dev = game.dev();
            dev.giveExperiencePoints(250);
            assertTrue(game.dev().m_8960_().m_135996_(game.server.m_129889_().m_136041_(skill("first_point"))).m_8193_());
            assertEquals(300, progress(game), "250 experience, then 25 for each first advancement: root and first_point");
            game.server.changeDimension(game.dev(), Level.f_46429_);
            assertEquals(350, progress(game), "first visit of the nether gives 50");
            game.server.changeDimension(game.dev(), Level.OVERWORLD);
            // Going back to the overworld earns nothing, so the total stays at 350.
            assertEquals(350, progress(game));
            Zombie zombie = EntityType.ZOMBIE.create(game.dev().level());
            // The zombie's attribute base is set to 60 and its health to 1, so the 5-damage hit
            // below kills it.
            zombie.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).setBaseValue(60);
            zombie.setHealth(1F);
            game.dev().level().addFreshEntity(zombie);
            game.dev().attack(zombie, 5F);
            // 350 + 20 + 25 + 25 = 420.
            assertEquals(420, progress(game), "a strong kill gives 20; flawless_hunter and adventure 25 each");
        }
    }

    /**
     * Counts each point as 100 and adds the leftover skill experience; 3 points and 50 experience
     * give 350. Comparing this one number makes the checks hold no matter when experience turns
     * into points.
     */
    static int progress(Game game) { return game.data().skillExperience() + 100 * game.data().skillPoints(); }

    @Test
    void learnRefusesByReasonAndSucceedsWithItsEffects() {
        try (Game game = new Game()) {
            // With no points and nothing learned, each of these four messages gets its own refusal
            // key.
            assertEquals("message.astral_skill_tree.unknown_skill", game.send(new LearnSkillPacket(skill("nope"))));
            assertEquals("message.astral_skill_tree.learn_first", game.send(new UpgradeSkillPacket(HEAVY_BLOW)));
            assertEquals("message.astral_skill_tree.not_enough_points", game.send(new LearnSkillPacket(HEAVY_BLOW)));
            assertEquals("message.astral_skill_tree.missing_prerequisite", game.send(new LearnSkillPacket(SHOCKWAVE)));
            game.command("astral skills givepoints Dev 20");
            assertEquals("message.astral_skill_tree.learned", game.send(new LearnSkillPacket(HEAVY_BLOW)));
            // 20 − 1 = 19 after HEAVY_BLOW, and learning it locks the archetype.
            assertEquals(19, game.data().skillPoints());
            assertTrue(game.data().archetypeLocked());
            // With its prerequisite now learned, SHOCKWAVE is refused by level next, and level 6
            // is enough to learn it.
            assertEquals("message.astral_skill_tree.min_level_required", game.send(new LearnSkillPacket(SHOCKWAVE)));
            game.dev().setExperienceLevels(6);
            assertEquals("message.astral_skill_tree.learned", game.send(new LearnSkillPacket(SHOCKWAVE)));
            assertEquals(SHOCKWAVE, game.data().abilityAt(0), "an ability goes into the loadout");
            // Two upgrades succeed and the third answers max_rank, so from rank 1 HEAVY_BLOW tops
            // out at rank 3.
            game.send(new UpgradeSkillPacket(HEAVY_BLOW));
            assertEquals("message.astral_skill_tree.upgraded", ClientSkillState.lastResultKey());
            game.send(new UpgradeSkillPacket(HEAVY_BLOW));
            assertEquals("message.astral_skill_tree.max_rank", game.send(new UpgradeSkillPacket(HEAVY_BLOW)));
            assertTrue(ClientSkillState.data().hasSkill(SHOCKWAVE));
        }
    }

    @Test
    void learnRefusesForBranchAdvancementDimensionBossAndConflict() {
        try (Game game = new Game()) {
            game.command("astral skills givepoints Dev 100");
            game.dev().setExperienceLevels(50);
            // Branch limits are turned on only for the warrior check and turned off again in
            // finally.
            ModConfig.ALLOW_ALL_BRANCHES.set(false);
            try {
                game.command("astral skills archetype warrior");
                assertEquals("message.astral_skill_tree.branch_restricted", game.send(new LearnSkillPacket(REACTIVE_ARMOR)));
            } finally {
                ModConfig.ALLOW_ALL_BRANCHES.set(true);
            }
            // Nodes 10, 11 and 13 are unlocked first, so node 12 is refused for a conflict and
            // node 14 for a missing advancement.
            for (String path : new String[] {"strength_node_10", "strength_node_11", "strength_node_13"})
                game.command("astral skills unlock Dev " + path);
            assertEquals("message.astral_skill_tree.conflicting_skill", game.send(new LearnSkillPacket(skill("strength_node_12"))));
            assertEquals("message.astral_skill_tree.advancement_required", game.send(new LearnSkillPacket(skill("strength_node_14"))));
            game.command("astral skills unlock Dev nether_adaptation");
            assertEquals("message.astral_skill_tree.dimension_required", game.send(new LearnSkillPacket(skill("end_walker"))));
            // The first node that needs a defeated boss is found at run time. Its other
            // requirements may fail first, so any of three refusals is accepted.
            SkillDefinition boss = SkillRegistry.all().stream()
                    .filter(d -> !d.requirements().defeatedBosses().isEmpty()).findFirst().orElseThrow();
            boss.prerequisites().forEach(id -> game.command("astral skills unlock Dev " + id.m_135815_()));
            boss.alternativePrerequisites().forEach(id -> game.command("astral skills unlock Dev " + id.m_135815_()));
            String result = game.send(new LearnSkillPacket(boss.id()));
            assertTrue(result.equals("message.astral_skill_tree.boss_required")
                    || result.equals("message.astral_skill_tree.dimension_required")
                    || result.equals("message.astral_skill_tree.advancement_required"), result);
        }
    }

    @Test
    void refundTakesDependantsAlongAndResetKeepsTheResetCost() {
        try (Game game = new Game()) {
            // Level 10 and 20 points; the four learns below cost 7 in total and leave 13.
            game.dev().setExperienceLevels(10);
            game.command("astral skills givepoints Dev 20");
            game.send(new LearnSkillPacket(REACTIVE_ARMOR));
            game.send(new LearnSkillPacket(IRON_SKIN));
            game.send(new LearnSkillPacket(LAST_STAND));
            game.send(new LearnSkillPacket(HEAVY_BLOW));
            assertEquals(13, game.data().skillPoints());
            // Refunding REACTIVE_ARMOR also removes IRON_SKIN and LAST_STAND, which depend on it,
            // and returns 6 points (13 to 19). HEAVY_BLOW is outside that chain and stays.
            assertEquals("message.astral_skill_tree.skill_refunded", game.send(new RefundSkillsPacket(REACTIVE_ARMOR, false)));
            assertFalse(game.data().hasSkill(IRON_SKIN), "a dependant goes too");
            assertFalse(game.data().hasSkill(LAST_STAND));
            assertTrue(game.data().hasSkill(HEAVY_BLOW));
            assertEquals(19, game.data().skillPoints());
            assertEquals("message.astral_skill_tree.not_learned", game.send(new RefundSkillsPacket(IRON_SKIN, false)));
            assertEquals("message.astral_skill_tree.reset_complete", game.send(new ResetSkillsPacket(true)));
            assertEquals(15, game.data().skillPoints(), "20 points less the reset cost of 5");
            assertTrue(game.data().ranks().isEmpty());
        }
    }

    @Test
    void savedBuildsLoadOnlyWhenValid() {
        try (Game game = new Game()) {
            game.dev().setExperienceLevels(10);
            game.command("astral skills givepoints Dev 10");
            game.send(new LearnSkillPacket(REACTIVE_ARMOR));
            game.send(new LearnSkillPacket(IRON_SKIN));
            // Slot 0 saves the two learned skills. Slot 1 was never saved, so loading it is
            // refused.
            assertEquals("message.astral_skill_tree.build_saved", game.send(new ManageBuildPacket(0, false)));
            assertEquals("message.astral_skill_tree.empty_build_slot", game.send(new ManageBuildPacket(1, true)));
            // After the reset all 10 points are back, and loading slot 0 learns the build again
            // for 3, leaving 7.
            game.command("astral skills reset Dev");
            assertEquals(10, game.data().skillPoints());
            assertEquals("message.astral_skill_tree.build_loaded", game.send(new ManageBuildPacket(0, true)));
            assertTrue(game.data().hasSkill(IRON_SKIN));
            assertEquals(7, game.data().skillPoints());
            game.command("astral skills reset Dev");
            // At level 0 the saved build no longer meets its requirements, so loading it is
            // refused.
            game.dev().setExperienceLevels(0);
            assertEquals("message.astral_skill_tree.build_requirements_changed", game.send(new ManageBuildPacket(0, true)));
        }
    }

    @Test
    void archetypeIsSetUntilLockedAndItsQuestsComplete() {
        try (Game game = new Game()) {
            // Before anything is learned, the archetype can be changed both by message and by
            // command.
            game.send(new SetArchetypePacket(Archetype.MAGE.ordinal()));
            assertEquals(Archetype.MAGE, game.data().archetype());
            game.command("astral skills archetype warrior");
            assertEquals(Archetype.WARRIOR, game.data().archetype());
            game.command("astral skills givepoints Dev 5");
            game.send(new LearnSkillPacket(HEAVY_BLOW));
            // 5 − 4 = 1 point spent: HEAVY_BLOW costs 1 already, so the one-less discount cannot
            // take it lower.
            assertEquals(4, game.data().skillPoints(), "a preferred branch costs one less, at least 1");
            // The command returns 0 when it refuses the change.
            assertEquals(0, game.command("astral skills archetype mage"), "locked after learning");
            assertEquals(Archetype.WARRIOR, game.data().archetype());

            // After the reset the mage command takes effect, which is why the mage quest below can
            // complete.
            game.command("astral skills reset Dev");
            game.command("astral skills archetype mage");
            PlayerSkillData data = game.data();
            data.addMana(250);
            int points = data.skillPoints();
            // Twenty ticks after gaining 250 mana, mage_well completes and pays one point; the
            // same data object is read before and after.
            game.tick(20);
            assertTrue(data.completedQuests().contains("mage_well"));
            assertEquals(points + 1, data.skillPoints(), "the quest's reward point");
            assertFalse(data.completedQuests().contains("mage_invocation"), "quests complete in order");
        }
    }

    @Test
    void abilityActivationRefusesThenCastsWithCooldown() {
        try (Game game = new Game()) {
            // A skill never learned answers not_learned.
            assertEquals("message.astral_skill_tree.not_learned", game.send(new ActivateSkillPacket(LAST_STAND)));
            game.command("astral skills unlock Dev reactive_armor");
            game.tick(2);
            // REACTIVE_ARMOR is learned but cannot be cast, so it answers not_active.
            assertEquals("message.astral_skill_tree.not_active", game.send(new ActivateSkillPacket(REACTIVE_ARMOR)));
            game.command("astral skills unlock Dev last_stand");
            game.tick(2);
            // A cast applies the skill's effect, starts its cooldown and counts one activation;
            // two ticks later it is still cooling down.
            assertEquals("message.astral_skill_tree.ability_activated", game.send(new ActivateSkillPacket(LAST_STAND)));
            assertTrue(game.dev().hasEffect(net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE), "the skill's effect");
            assertTrue(game.data().isOnCooldown(LAST_STAND, game.dev().level().getGameTime()));
            assertEquals(1, game.data().statistic("abilities_activated"));
            game.tick(2);
            assertEquals("message.astral_skill_tree.cooldown", game.send(new ActivateSkillPacket(LAST_STAND)));

            game.command("astral skills unlock Dev blink");
            game.tick(2);
            // blink and bone_servant are refused for lack of mana and of souls, so a cast also
            // checks those resources.
            assertEquals("message.astral_skill_tree.not_enough_mana", game.send(new ActivateSkillPacket(skill("blink"))));
            game.command("astral skills unlock Dev bone_servant");
            game.tick(2);
            assertEquals("message.astral_skill_tree.not_enough_souls", game.send(new ActivateSkillPacket(skill("bone_servant"))));
        }
    }

    @Test
    void passiveSkillsShapeDamageAndImmortalCorePreventsDeath() {
        try (Game game = new Game()) {
            ServerPlayer dev = game.dev();
            dev.hurt(dev.level().damageSources().fall(), 10F);
            // With no skills, 10 fall damage takes 20 health down to 10.
            assertEquals(10F, dev.getHealth(), 0.01F);
            dev.setHealth(20F);
            game.command("astral skills unlock Dev windstep");
            dev.hurt(dev.level().damageSources().fall(), 10F);
            // With Windstep, 10 × 0.82 = 8.2 damage leaves 11.8.
            assertEquals(20F - 10F * 0.82F, dev.getHealth(), 0.01F, "Windstep takes 18% off a fall");

            game.command("astral skills unlock Dev heavy_blow");
            game.command("astral skills unlock Dev strength_node_6");
            Zombie hit = EntityType.ZOMBIE.create(dev.level()), beside = EntityType.ZOMBIE.create(dev.level());
            dev.level().addFreshEntity(hit);
            dev.level().addFreshEntity(beside);
            // The 20 ticks before the attack are there so the hit is fully charged, which the
            // Cleave check relies on.
            game.tick(20);
            dev.attack(hit, 2F);
            assertTrue(beside.getHealth() < beside.getMaxHealth(), "Cleave: a fully charged hit splashes the one beside");

            dev.setHealth(20F);
            game.command("astral skills unlock Dev immortal_core");
            // Immortal Core holds the player at 1 health through a 100-damage hit. A second hit
            // right after, while it is on cooldown, kills the player, and a different player
            // object is then returned.
            dev.hurt(dev.level().damageSources().generic(), 100F);
            assertSame(dev, game.dev(), "no death, no respawn");
            assertEquals(1F, dev.getHealth(), 0.01F);
            dev.hurt(dev.level().damageSources().generic(), 100F);
            assertNotSame(dev, game.dev(), "on cooldown the player dies");
        }
    }

    @Test
    void pvpDamageFromAbilitiesIsScaledByPvpBalance() {
        try (Game game = new Game()) {
            ServerPlayer other = game.server.login("Rival");
            PlayerSkillData data = game.data();
            // Marks the damage that follows as ability damage until endAbilityExecution runs in
            // finally.
            data.beginAbilityExecution();
            try {
                other.hurt(other.level().damageSources().m_269075_(game.dev()), 8F);
                // In REDUCED mode the 8 damage is halved to 4, leaving the rival at 16.
                assertEquals(16F, other.getHealth(), 0.01F, "REDUCED halves ability damage between players");
                ModConfig.PVP_MODE.set(ModConfig.PvpMode.DISABLED);
                other.hurt(other.level().damageSources().m_269075_(game.dev()), 8F);
                // In DISABLED mode the hit deals nothing, so health stays at 16.
                assertEquals(16F, other.getHealth(), 0.01F);
            } finally {
                data.endAbilityExecution();
                // REDUCED is restored, the mode the first check shows the tests start in.
                ModConfig.PVP_MODE.set(ModConfig.PvpMode.REDUCED);
            }
        }
    }

    @Test
    void adminCommandsChangeTheNamedPlayerAndReportUnknownSkills() {
        try (Game game = new Game()) {
            // givepoints returns the number of points it gave.
            assertEquals(7, game.command("astral skills givepoints Dev 7"));
            assertEquals(7, game.data().skillPoints());
            // unlock returns 1 on success and 0 for an unknown skill, and it accepts either a path
            // or a full id.
            assertEquals(1, game.command("astral skills unlock Dev iron_skin"));
            assertTrue(game.data().hasSkill(IRON_SKIN));
            assertEquals(1, game.command("astral skills unlock Dev astral_skill_tree:heavy_blow"), "a full id");
            assertTrue(game.data().hasSkill(HEAVY_BLOW));
            assertEquals(0, game.command("astral skills unlock Dev no_such_skill"));
            assertTrue(game.command("astral skills unlockall Dev") > 100);
            assertEquals(1, game.command("astral skills reset Dev"));
            assertTrue(game.data().ranks().isEmpty());
            assertEquals(1, game.command("astral skills reload"));
            ServerPlayer guest = game.server.login("Guest");
            assertEquals(0, game.server.runCommand(null, "astral skills givepoints @p 0"), "below the bound");
            assertEquals(3, game.server.runCommand(null, "astral skills givepoints Guest 3"));
            // An unknown player name makes the command return 0.
            assertEquals(0, game.command("astral skills givepoints Nobody 3"));
            Commands commands = new Commands();
            // A fresh dispatcher, with the mod's commands registered through the event, runs the
            // command from Guest at permission level 0.
            MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
            assertEquals(0, commands.performPrefixedCommand(CommandSourceStack.forPlayer(guest, 0), "astral skills givepoints Guest 3"),
                    "level 2 needed");
            // Guest still has the 3 points from before, so the refused command gave nothing.
            assertEquals(3, PlayerSkillProvider.get(guest).orElseThrow().skillPoints());
        }
    }

    @Test
    void skillPointFragmentGivesExperienceAndIsUsedUp() {
        try (Game game = new Game()) {
            ServerPlayer dev = game.dev();
            dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SKILL_POINT_FRAGMENT.get(), 2));
            // The first use turns one fragment into 50 skill experience and takes it from the
            // stack.
            dev.useItem(InteractionHand.MAIN_HAND);
            assertEquals(50, game.data().skillExperience());
            assertEquals(1, dev.getMainHandItem().m_41613_());
            dev.m_150110_().f_35937_ = true;
            // With f_35937_ set, the second use adds 50 more, and reaching 100 turns into 1 point
            // while the stack stays at 1.
            dev.useItem(InteractionHand.MAIN_HAND);
            assertEquals(1, game.data().skillPoints());
            assertEquals(1, dev.getMainHandItem().m_41613_(), "creative keeps it");
        }
    }

    @Test
    void astralAdvancementsAreAwardedFromTheirDataFiles() {
        try (Game game = new Game()) {
            game.command("astral skills givepoints Dev 20");
            game.dev().setExperienceLevels(10);
            // Learning heavy_blow and then shockwave gives the player an ability to cast.
            game.send(new LearnSkillPacket(skill("heavy_blow")));
            game.send(new LearnSkillPacket(skill("shockwave")));
            var manager = game.server.m_129889_();
            var bossAbility = manager.m_136041_(skill("boss_ability"));
            // boss_ability is awarded only for a Warden killed after an ability cast: the first
            // kill, with nothing cast, does not award it, and the kill after casting shockwave
            // does.
            killWarden(game);
            assertFalse(game.dev().m_8960_().m_135996_(bossAbility).m_8193_(), "no ability cast before the kill");
            game.send(new ActivateSkillPacket(skill("shockwave")));
            killWarden(game);
            assertTrue(game.dev().m_8960_().m_135996_(bossAbility).m_8193_());
            assertNotNull(manager.m_136041_(skill("root")));
            // ability_mastery's parent is root, so the parent links in the advancement data files
            // are read.
            assertEquals(skill("root"), manager.m_136041_(skill("ability_mastery")).getParent().getId());
            assertTrue(game.dev().m_8960_().m_135996_(manager.m_136041_(skill("root"))).m_8193_());
        }
    }

    static void killWarden(Game game) {
        var warden = EntityType.WARDEN.create(game.dev().level());
        game.dev().level().addFreshEntity(warden);
        // A 1000-damage attack on the freshly added Warden, with no ticks in between.
        game.dev().attack(warden, 1000F);
    }
}
