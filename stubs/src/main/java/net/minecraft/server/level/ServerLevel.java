// Stand-in for Minecraft's ServerLevel: only what Astral Skill Tree calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    /** Whether sendParticles prints its line (the host may turn it off to keep the console readable). */
    public static boolean printParticles = true;

    private final StructureManager structureManager = new StructureManager();
    private BlockPos sharedSpawn;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(server, dimension, false);
        sharedSpawn = dimension == f_46430_ ? new BlockPos(100, 49, 0) : new BlockPos(0, dimension == OVERWORLD ? 64 : 70, 0);
    }

    /** The players in this level that pass the filter. */
    public List<ServerPlayer> m_8795_(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> found = new ArrayList<>();
        for (Entity entity : getAllEntities())
            if (entity instanceof ServerPlayer player && !player.isRemoved() && filter.test(player)) found.add(player);
        return found;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) { return m_8795_(filter); }

    public List<ServerPlayer> players() { return m_8795_(player -> true); }

    /** Sends particles to the players near the point: printed, one line. Returns how many players were sent them. */
    public int m_8767_(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        if (printParticles)
            System.out.println(String.format(java.util.Locale.ROOT, "[particles] %s x%d at %.2f %.2f %.2f", particle.writeToString(), count, x, y, z));
        // Every player in the level counts, however far away; vanilla counts only players close
        // enough to receive the particles.
        return players().size();
    }

    /** The world spawn point. */
    public BlockPos m_220360_() { return sharedSpawn; }

    /** The structures placed in this level (none unless the host places some). */
    public StructureManager structureManager() { return structureManager; }

    /** One tick of the level: due block ticks, then every entity except players (their connection ticks them). */
    public void tick() {
        long now = m_46467_();
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = scheduledTicks.iterator(); it.hasNext(); ) {
            ScheduledTick scheduled = it.next();
            if (scheduled.due() <= now) { due.add(scheduled); it.remove(); }
        }
        for (ScheduledTick scheduled : due) {
            BlockPos pos = BlockPos.m_122022_(scheduled.pos());
            BlockState state = m_8055_(pos);
            if (state.m_60713_(scheduled.block())) setBlock(pos, scheduled.block().scheduledTick(state));
        }
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer || entity.isRemoved() || entity.level() != this) continue;
            entity.tick();
        }
    }

    @Override public String toString() { return "ServerLevel[" + dimension().m_135782_() + "]"; }
}
