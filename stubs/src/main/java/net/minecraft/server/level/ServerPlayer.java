// Stand-in for Minecraft's ServerPlayer: only what Astral Skill Tree calls, plus the host's player actions.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private GameType gameMode = GameType.SURVIVAL;
    private PlayerAdvancements advancements;
    private int containerCounter;
    private AbstractContainerMenu containerMenu;
    private Component containerTitle;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(level, name, uuid);
        this.server = server;
        this.advancements = new PlayerAdvancements(server.getWorldDir().resolve("advancements").resolve(uuid + ".json"), this);
    }

    // ---- level ----

    public ServerLevel m_284548_() { return (ServerLevel) level; }

    public ServerLevel serverLevel() { return m_284548_(); }

    public PlayerAdvancements m_8960_() { return advancements; }

    public PlayerAdvancements getAdvancements() { return m_8960_(); }

    // ---- game mode ----

    /** Host: the game mode; creative makes blocks and items free and the player invulnerable. */
    public void setGameMode(GameType mode) {
        gameMode = mode;
        m_150110_().f_35937_ = mode == GameType.CREATIVE;
        m_150110_().invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        m_150110_().mayfly = m_150110_().invulnerable;
        m_150110_().mayBuild = mode == GameType.SURVIVAL || mode == GameType.CREATIVE;
    }

    @Override public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }

    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (m_150110_().invulnerable && !source.type().inTag("minecraft:bypasses_invulnerability")) return false;
        return super.m_6469_(source, amount);
    }

    // ---- messages and menus ----

    /** A system message in the player's chat: printed. */
    public void m_213846_(Component message) { m_5661_(message, false); }

    public void sendSystemMessage(Component message) { m_213846_(message); }

    public void sendSystemMessage(Component message, boolean actionBar) { m_5661_(message, actionBar); }

    /** Opens the provider's menu (printed); the menu stays open while it says it is valid. */
    @Override public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, m_150109_(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        containerTitle = provider.getDisplayName();
        // Prints the opening, where the game sends an open-screen packet to the client.
        System.out.println("[menu] opened " + containerTitle.getString() + " (" + menu.getClass().getSimpleName() + " #" + menu.containerId + ")");
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        if (containerMenu == null) return;
        System.out.println("[menu] closed " + containerTitle.getString());
        containerMenu = null;
        containerTitle = null;
    }

    // ---- ticking ----

    /** Host: the player's tick as its connection runs it: PlayerTickEvent START, the tick, PlayerTickEvent END. */
    public void doTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
        if (containerMenu != null && !containerMenu.m_6875_(this)) closeContainer();
    }

    // ---- moving ----

    /**
     * Teleports to the position in the level (a command-style teleport). Another level means a dimension change
     * of this same player object (PlayerChangedDimensionEvent).
     */
    public boolean m_264318_(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relative, float yaw, float pitch) {
        double nx = relative.contains(RelativeMovement.X) ? m_20185_() + x : x;
        double ny = relative.contains(RelativeMovement.Y) ? m_20186_() + y : y;
        double nz = relative.contains(RelativeMovement.Z) ? m_20189_() + z : z;
        float nyaw = relative.contains(RelativeMovement.Y_ROT) ? m_146908_() + yaw : yaw;
        float npitch = relative.contains(RelativeMovement.X_ROT) ? m_146909_() + pitch : pitch;
        if (target == level) {
            setPos(nx, ny, nz);
            setYRot(nyaw);
            setXRot(npitch);
        } else {
            moveToLevel(target, nx, ny, nz, nyaw, npitch);
        }
        m_20334_(0, 0, 0);
        return true;
    }

    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relative, float yaw, float pitch) {
        return m_264318_(target, x, y, z, relative, yaw, pitch);
    }

    /** Moves this player object into another level, then posts PlayerChangedDimensionEvent. */
    void moveToLevel(ServerLevel target, double x, double y, double z, float yaw, float pitch) {
        ServerLevel from = m_284548_();
        closeContainer();
        from.removeEntity(this);
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
        target.addFreshEntity(this);
        enteredLevel(target);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), target.m_46472_()));
    }

    /** Vanilla advancement triggers for arriving in a level. */
    void enteredLevel(ServerLevel target) {
        if (target.m_46472_() == Level.f_46430_) {
            awardVanilla("story/enter_the_end", "entered_end");
            awardVanilla("end/root", "entered_end");
        }
    }

    /**
     * Host: travel through a portal to the level. Nether coordinates are an eighth of the overworld's; the End
     * puts the player on its platform. Leaving the End through its exit portal makes a new player object at the
     * world spawn (PlayerEvent.Clone with wasDeath false, PlayerRespawnEvent), then PlayerChangedDimensionEvent.
     * Returns the player object after the trip.
     */
    public ServerPlayer changeDimension(ServerLevel target) {
        ResourceKey<Level> from = level.m_46472_(), to = target.m_46472_();
        if (from == to) return this;
        if (from == Level.f_46430_ && to == Level.OVERWORLD) {
            ServerPlayer fresh = server.respawn(this, true);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(fresh, from, to));
            return fresh;
        }
        double x = m_20185_(), y = m_20186_(), z = m_20189_();
        if (to == Level.f_46430_) {
            // Only moves the player onto the spawn point; the game also builds the obsidian
            // platform there and clears the space around it.
            BlockPos platform = target.m_220360_();
            x = platform.m_123341_() + 0.5; y = platform.m_123342_(); z = platform.m_123343_() + 0.5;
        } else if (to == Level.f_46429_ && from == Level.OVERWORLD) {
            // Scales the position straight by eight, with no portal search; the game looks for a
            // portal near the scaled point or builds one.
            x /= 8.0; z /= 8.0;
        } else if (to == Level.OVERWORLD && from == Level.f_46429_) {
            x *= 8.0; z *= 8.0;
        } else {
            BlockPos spawn = target.m_220360_();
            x = spawn.m_123341_() + 0.5; y = spawn.m_123342_(); z = spawn.m_123343_() + 0.5;
        }
        moveToLevel(target, x, y, z, m_146908_(), m_146909_());
        return this;
    }

    // ---- death and respawn ----

    /** The player died: a death line in chat, the inventory dropped (unless keepInventory), then the respawn. */
    @Override protected void onDeath(DamageSource source) {
        Entity killer = source.m_7639_();
        System.out.println("[chat] " + getScoreboardName() + (killer != null && killer != this
                ? " was killed by " + killer.m_5446_().getString() : " died (" + source.getMsgId() + ")"));
        closeContainer();
        // Drops only inventory items; the game also drops experience orbs and destroys items that
        // carry Curse of Vanishing.
        if (!server.keepInventory()) {
            for (int slot = 0; slot < m_150109_().m_6643_(); slot++) {
                ItemStack stack = m_150109_().m_8020_(slot);
                if (!stack.m_41619_()) m_36176_(stack.m_41777_(), true);
                m_150109_().setItem(slot, ItemStack.f_41583_);
            }
        }
        // Respawns at once; in the game the dead player stays dead until the client asks to
        // respawn.
        server.respawn(this, false);
    }

    /** Credit for a kill (vanilla advancement triggers). */
    public void killed(LivingEntity victim) {
        if (victim instanceof EnderDragon) awardVanilla("end/kill_dragon", "killed_dragon");
        awardVanilla("adventure/root", "killed_something");
    }

    private void awardVanilla(String path, String criterion) {
        Advancement advancement = server.m_129889_().m_136041_(new ResourceLocation("minecraft", path));
        if (advancement != null) advancements.m_135988_(advancement, criterion);
    }

    /**
     * Host: copies what survives into this new player object: always the advancements, game mode and the
     * "PlayerPersisted" part of the persistent data; the inventory and experience when everything is kept (leaving
     * the End) or the keepInventory rule is on; health and food only when everything is kept.
     */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        advancements = old.advancements;
        advancements.setPlayer(this);
        setGameMode(old.gameMode);
        if (old.getPersistentData().m_128441_("PlayerPersisted"))
            getPersistentData().m_128365_("PlayerPersisted", old.getPersistentData().getCompound("PlayerPersisted").copy());
        if (keepEverything || server.keepInventory()) {
            for (int slot = 0; slot < m_150109_().m_6643_(); slot++) m_150109_().setItem(slot, old.m_150109_().m_8020_(slot).m_41777_());
            m_150109_().selected = old.m_150109_().selected;
            experienceLevel = old.experienceLevel;
            f_36078_ = old.f_36078_;
            experienceProgress = old.experienceProgress;
            totalExperience = old.totalExperience;
        }
        if (keepEverything) {
            m_21153_(old.m_21223_());
            m_36324_().setFoodLevel(old.m_36324_().m_38702_());
            m_36324_().setSaturation(old.m_36324_().getSaturationLevel());
        }
    }

    // ---- host actions ----

    /** What happened when the player broke a block. */
    public record BreakResult(boolean broken, float speed, int experience) {}

    /**
     * Host: the player breaks the block: PlayerEvent.BreakSpeed (the mining speed listeners leave), then
     * BlockEvent.BreakEvent with the block's experience; unless canceled the block goes (dropping its item outside
     * creative), the experience is given and a tool in hand wears by one.
     */
    public BreakResult destroyBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.m_60795_() || m_5833_()) return new BreakResult(false, 0F, 0);
        ItemStack tool = m_21205_();
        boolean pickaxe = tool.m_150930_(Items.IRON_PICKAXE);
        // Only an iron pickaxe speeds mining here, to 6 on any block with collision; the game
        // takes the speed from the tool's tier and the block's tags, plus enchantments and
        // effects.
        float original = pickaxe && state.m_60734_().hasCollision() ? 6.0F : 1.0F;
        PlayerEvent.BreakSpeed speed = new PlayerEvent.BreakSpeed(this, state, original, pos);
        if (MinecraftForge.EVENT_BUS.post(speed)) return new BreakResult(false, -1F, 0);
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, this, experienceFor(state));
        if (MinecraftForge.EVENT_BUS.post(event)) return new BreakResult(false, speed.getNewSpeed(), 0);
        boolean creative = m_150110_().f_35937_;
        level.m_46953_(pos, !creative, this);
        int experience = creative ? 0 : event.getExpToDrop();
        if (experience > 0) giveExperiencePoints(experience);
        // Wears the tool on every break, where the game skips blocks that break instantly and
        // applies Unbreaking.
        if (!creative && tool.m_41763_()) {
            tool.m_41721_(tool.m_41773_() + 1);
            if (tool.m_41773_() >= tool.getMaxDamage()) tool.m_41774_(1);
        }
        return new BreakResult(true, speed.getNewSpeed(), experience);
    }

    private int experienceFor(BlockState state) {
        var random = m_217043_();
        if (state.m_60713_(Blocks.COAL_ORE)) return random.nextInt(3);
        if (state.m_60713_(Blocks.DIAMOND_ORE) || state.m_60713_(Blocks.DEEPSLATE_DIAMOND_ORE) || state.m_60713_(Blocks.EMERALD_ORE)) return 3 + random.nextInt(5);
        if (state.m_60713_(Blocks.LAPIS_ORE) || state.m_60713_(Blocks.f_50331_)) return 2 + random.nextInt(4);
        if (state.m_60713_(Blocks.REDSTONE_ORE)) return 1 + random.nextInt(5);
        // Other blocks give no experience here, even ores the game rewards, such as nether quartz
        // ore; the game also gives none for ores mined with Silk Touch.
        return 0;
    }

    /**
     * Host: the player uses the item in the hand. A potion is drunk and food eaten: LivingEntityUseItemEvent.Start
     * (listeners may change its 32-tick duration or cancel), then Finish; food feeds, and either is used up outside
     * creative. Any other item runs its use method, and the stack it hands back goes into the hand.
     */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_()) return InteractionResult.PASS;
        Item item = stack.m_41720_();
        if (item == Items.f_42589_ || item.isEdible()) {
            // Eating and drinking finish at once with 32 ticks for every item; the game takes the
            // duration from the item (16 for fast food such as dried kelp) and runs it over that
            // many ticks with Tick events.
            LivingEntityUseItemEvent.Start start = new LivingEntityUseItemEvent.Start(this, stack, 32);
            if (MinecraftForge.EVENT_BUS.post(start) || start.getDuration() <= 0) return InteractionResult.FAIL;
            if (item.isEdible()) m_36324_().m_38707_(item.nutrition(), item.saturationModifier());
            ItemStack result = stack.m_41777_();
            if (!m_150110_().f_35937_) result.m_41774_(1);
            LivingEntityUseItemEvent.Finish finish = new LivingEntityUseItemEvent.Finish(this, stack, start.getDuration(), result);
            MinecraftForge.EVENT_BUS.post(finish);
            setItemInHand(hand, finish.getResultItem());
            return InteractionResult.CONSUME;
        }
        InteractionResultHolder<ItemStack> holder = item.m_7203_(level, this, hand);
        if (holder.getObject() != stack) setItemInHand(hand, holder.getObject());
        return holder.getResult();
    }

    // ---- saving ----

    /** Host: the player's save data (position, level, health, experience, inventory, effects, attributes, Forge data). */
    public CompoundTag saveData() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Dimension", level.m_46472_().m_135782_().toString());
        tag.m_128347_("PosX", m_20185_());
        tag.m_128347_("PosY", m_20186_());
        tag.m_128347_("PosZ", m_20189_());
        tag.putFloat("Yaw", m_146908_());
        tag.putFloat("Pitch", m_146909_());
        tag.putFloat("Health", m_21223_());
        tag.putFloat("AbsorptionAmount", m_6103_());
        tag.m_128405_("XpLevel", experienceLevel);
        tag.putFloat("XpP", experienceProgress);
        tag.m_128405_("XpTotal", totalExperience);
        tag.m_128405_("foodLevel", m_36324_().m_38702_());
        tag.putFloat("foodSaturationLevel", m_36324_().getSaturationLevel());
        tag.m_128359_("playerGameType", gameMode.getName());
        tag.m_128405_("SelectedItemSlot", m_150109_().selected);
        ListTag inventory = new ListTag();
        for (int slot = 0; slot < m_150109_().m_6643_(); slot++) {
            ItemStack stack = m_150109_().m_8020_(slot);
            if (stack.m_41619_() || stack.m_41720_().id() == null) continue;
            CompoundTag item = new CompoundTag();
            item.m_128405_("Slot", slot);
            item.m_128359_("id", stack.m_41720_().id().toString());
            item.m_128405_("Count", stack.m_41613_());
            item.m_128405_("Damage", stack.m_41773_());
            inventory.add(item);
        }
        tag.m_128365_("Inventory", inventory);
        ListTag effects = new ListTag();
        for (MobEffectInstance effect : m_21220_()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Id", effect.m_19544_().id());
            entry.m_128405_("Amplifier", effect.m_19564_());
            entry.m_128405_("Duration", effect.m_19557_());
            entry.m_128379_("Ambient", effect.m_19571_());
            entry.m_128379_("ShowParticles", effect.m_19572_());
            entry.m_128379_("ShowIcon", effect.m_19575_());
            effects.add(entry);
        }
        tag.m_128365_("ActiveEffects", effects);
        ListTag attributes = new ListTag();
        for (AttributeInstance instance : attributeInstances()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Name", instance.getAttribute().id());
            entry.m_128347_("Base", instance.getBaseValue());
            ListTag modifiers = new ListTag();
            for (AttributeModifier modifier : instance.getModifiers()) {
                if (!instance.isPermanent(modifier.getId())) continue;
                CompoundTag m = new CompoundTag();
                m.putUUID("UUID", modifier.getId());
                m.m_128359_("Name", modifier.getName());
                m.m_128347_("Amount", modifier.getAmount());
                m.m_128405_("Operation", modifier.getOperation().ordinal());
                modifiers.add(m);
            }
            entry.m_128365_("Modifiers", modifiers);
            attributes.add(entry);
        }
        tag.m_128365_("Attributes", attributes);
        return saveForgeData(tag);
    }

    /** Host: restores what saveData wrote (capabilities must already be attached). The level is the caller's. */
    public void loadData(CompoundTag tag) {
        setPos(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
        setYRot(tag.getFloat("Yaw"));
        setXRot(tag.getFloat("Pitch"));
        experienceLevel = f_36078_ = tag.m_128451_("XpLevel");
        experienceProgress = tag.getFloat("XpP");
        totalExperience = tag.m_128451_("XpTotal");
        m_36324_().setFoodLevel(tag.m_128441_("foodLevel") ? tag.m_128451_("foodLevel") : 20);
        m_36324_().setSaturation(tag.getFloat("foodSaturationLevel"));
        GameType mode = GameType.byName(tag.m_128461_("playerGameType"));
        setGameMode(mode == null ? GameType.SURVIVAL : mode);
        m_150109_().selected = tag.m_128451_("SelectedItemSlot");
        ListTag inventory = tag.m_128437_("Inventory", 10);
        for (int i = 0; i < inventory.size(); i++) {
            CompoundTag item = inventory.m_128728_(i);
            Item type = Item.byId(item.m_128461_("id"));
            if (type == null) continue;
            ItemStack stack = new ItemStack(type, item.m_128451_("Count"));
            stack.m_41721_(item.m_128451_("Damage"));
            m_150109_().setItem(item.m_128451_("Slot"), stack);
        }
        ListTag attributes = tag.m_128437_("Attributes", 10);
        for (int i = 0; i < attributes.size(); i++) {
            CompoundTag entry = attributes.m_128728_(i);
            for (AttributeInstance instance : attributeInstances()) {
                if (!instance.getAttribute().id().equals(entry.m_128461_("Name"))) continue;
                instance.setBaseValue(entry.m_128459_("Base"));
                ListTag modifiers = entry.m_128437_("Modifiers", 10);
                for (int j = 0; j < modifiers.size(); j++) {
                    CompoundTag m = modifiers.m_128728_(j);
                    UUID id = m.getUUID("UUID");
                    instance.m_22120_(id);
                    instance.m_22118_(new AttributeModifier(id, m.m_128461_("Name"), m.m_128459_("Amount"),
                            AttributeModifier.Operation.values()[m.m_128451_("Operation")]));
                }
            }
        }
        ListTag effects = tag.m_128437_("ActiveEffects", 10);
        for (int i = 0; i < effects.size(); i++) {
            CompoundTag entry = effects.m_128728_(i);
            MobEffect effect = MobEffect.byId(entry.m_128461_("Id"));
            if (effect != null) m_7292_(new MobEffectInstance(effect, entry.m_128451_("Duration"), entry.m_128451_("Amplifier"),
                    entry.m_128471_("Ambient"), entry.m_128471_("ShowParticles"), entry.m_128471_("ShowIcon")));
        }
        m_7911_(tag.getFloat("AbsorptionAmount"));
        m_21153_(tag.m_128441_("Health") ? tag.getFloat("Health") : m_21233_());
        loadForgeData(tag);
    }
}
