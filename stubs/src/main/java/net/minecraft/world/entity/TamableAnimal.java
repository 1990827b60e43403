// Stand-in for Minecraft's TamableAnimal: only what Astral Skill Tree calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    private UUID ownerUUID;
    private boolean tame;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    /** Tames the animal for the player. */
    public void m_21828_(Player player) {
        setTame(true);
        ownerUUID = player.m_20148_();
    }

    public void setTame(boolean value) { tame = value; }

    /** The owner, when it is in the same level. */
    public LivingEntity getOwner() {
        if (ownerUUID == null) return null;
        Entity owner = level.getEntityByUUID(ownerUUID);
        return owner instanceof LivingEntity living ? living : null;
    }

    public boolean m_21830_(LivingEntity entity) { return entity != null && entity.m_20148_().equals(ownerUUID); }

    /** A tame animal is allied to its owner and to the owner's allies. */
    @Override public boolean m_7307_(Entity other) {
        if (tame) {
            if (other instanceof LivingEntity living && m_21830_(living)) return true;
            LivingEntity owner = getOwner();
            if (owner != null && owner != other) return owner.m_7307_(other);
        }
        return super.m_7307_(other);
    }
}
