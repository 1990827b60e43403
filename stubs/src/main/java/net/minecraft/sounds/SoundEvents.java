// Stand-in for Minecraft's SoundEvents: only the sounds Astral Skill Tree calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** Names are inferred from where the mod plays them (per skill branch); they are only printed. */
public final class SoundEvents {
    /** strength */
    public static final SoundEvent f_11668_ = sound("entity.player.attack.strong");
    /** technology */
    public static final SoundEvent f_11736_ = sound("block.piston.extend");
    /** defense */
    public static final SoundEvent f_11739_ = sound("item.shield.block");
    /** alchemy */
    public static final SoundEvent f_11772_ = sound("block.brewing_stand.brew");
    /** legendary */
    public static final SoundEvent f_11860_ = sound("entity.ender_dragon.growl");
    /** magic */
    public static final SoundEvent f_11862_ = sound("block.enchantment_table.use");
    /** speed */
    public static final SoundEvent f_11932_ = sound("entity.phantom.flap");
    /** success: skill learned, quest completed */
    public static final SoundEvent f_12275_ = sound("entity.player.levelup");
    /** dimensions */
    public static final SoundEvent f_12288_ = sound("block.portal.trigger");
    /** survival */
    public static final SoundEvent f_12513_ = sound("block.campfire.crackle");
    /** nature */
    public static final SoundEvent f_144074_ = sound("block.azalea_leaves.place");
    /** a chime: fragment used, rank upgraded */
    public static final SoundEvent f_144243_ = sound("block.amethyst_block.chime");
    /** summoning */
    public static final SoundEvent f_215740_ = sound("block.sculk_shrieker.shriek");
    /** mining */
    public static final SoundEvent f_276532_ = sound("block.deepslate.break");

    /**
     * Never registered here, unlike the game's sounds, which go into the sound registry.
     */
    private static SoundEvent sound(String path) { return SoundEvent.createVariableRangeEvent(new ResourceLocation("minecraft", path)); }

    private SoundEvents() {}
}
