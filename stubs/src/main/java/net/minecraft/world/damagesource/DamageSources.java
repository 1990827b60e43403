// Stand-in for Minecraft's DamageSources: only what Astral Skill Tree calls, plus the kinds the host deals.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static final String BYPASSES_ARMOR = "minecraft:bypasses_armor";
    /**
     * Each type carries fixed tag ids written here. In Minecraft, damage types and their tags come
     * from data packs through the registry, so changing a tag in a data pack has no effect on
     * these.
     */
    public static final DamageType GENERIC = new DamageType("generic", Set.of(BYPASSES_ARMOR));
    public static final DamageType FALL = new DamageType("fall", Set.of("minecraft:is_fall", BYPASSES_ARMOR));
    public static final DamageType IN_FIRE = new DamageType("inFire", Set.of("minecraft:is_fire"));
    public static final DamageType ON_FIRE = new DamageType("onFire", Set.of("minecraft:is_fire", BYPASSES_ARMOR));
    public static final DamageType LAVA = new DamageType("lava", Set.of("minecraft:is_fire"));
    public static final DamageType EXPLOSION = new DamageType("explosion", Set.of("minecraft:is_explosion"));
    public static final DamageType MOB_ATTACK = new DamageType("mob", Set.of());
    public static final DamageType PLAYER_ATTACK = new DamageType("player", Set.of());
    public static final DamageType ARROW = new DamageType("arrow", Set.of("minecraft:is_projectile"));
    public static final DamageType THORNS = new DamageType("thorns", Set.of("minecraft:avoids_guardian_thorns"));
    public static final DamageType DROWN = new DamageType("drown", Set.of("minecraft:is_drowning", BYPASSES_ARMOR));
    public static final DamageType MAGIC = new DamageType("magic", Set.of(BYPASSES_ARMOR));
    public static final DamageType WITHER = new DamageType("wither", Set.of(BYPASSES_ARMOR));
    public static final DamageType STARVE = new DamageType("starve", Set.of(BYPASSES_ARMOR));
    public static final DamageType OUT_OF_WORLD = new DamageType("outOfWorld", Set.of(BYPASSES_ARMOR, "minecraft:bypasses_invulnerability"));

    private static final Map<String, DamageType> BY_NAME = Map.ofEntries(
            Map.entry("generic", GENERIC), Map.entry("fall", FALL), Map.entry("fire", IN_FIRE), Map.entry("in_fire", IN_FIRE),
            Map.entry("on_fire", ON_FIRE), Map.entry("lava", LAVA), Map.entry("explosion", EXPLOSION), Map.entry("mob", MOB_ATTACK),
            Map.entry("player", PLAYER_ATTACK), Map.entry("arrow", ARROW), Map.entry("thorns", THORNS), Map.entry("drown", DROWN),
            Map.entry("magic", MAGIC), Map.entry("starve", STARVE), Map.entry("wither", WITHER), Map.entry("out_of_world", OUT_OF_WORLD));

    /** Damage dealt by a player's attack. */
    public DamageSource m_269075_(Player attacker) { return new DamageSource(PLAYER_ATTACK, attacker); }

    /** Thorns damage dealt back by the entity. */
    public DamageSource m_269374_(Entity source) { return new DamageSource(THORNS, source); }

    public DamageSource thorns(Entity source) { return m_269374_(source); }

    /**
     * Unlike Minecraft, which hands back one cached source for fixed kinds such as generic and
     * fall, each call here builds a new DamageSource, so two calls are never the same object.
     */
    public DamageSource generic() { return new DamageSource(GENERIC); }

    public DamageSource fall() { return new DamageSource(FALL); }

    /**
     * Host: a source by name (generic, fall, fire, explosion, mob, lava, drown, magic, ...). With an attacker,
     * "mob" becomes a player attack when the attacker is a player.
     */
    public DamageSource byName(String name, Entity attacker) {
        DamageType type = BY_NAME.get(name);
        if (type == null) throw new IllegalArgumentException("Unknown damage type: " + name);
        if (type == MOB_ATTACK && attacker instanceof Player) type = PLAYER_ATTACK;
        return new DamageSource(type, attacker, attacker);
    }

    public static java.util.Set<String> names() { return BY_NAME.keySet(); }
}
