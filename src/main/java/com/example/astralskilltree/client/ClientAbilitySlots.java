/*
 * Pages the player's ability loadout into groups of four client slots and sends activation
 * requests to the server. The page index is static state shared by every caller, and each read of
 * a page first clamps it against the loadout's highest slot. activate records the skill id and
 * time, which lets isActivationFlashing highlight that skill for half a second.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillRegistry;
import com.example.astralskilltree.network.ActivateSkillPacket;
import com.example.astralskilltree.network.NetworkHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ClientAbilitySlots {
    public static final int PAGE_SIZE=4; private static int page; private ClientAbilitySlots(){}
    private static ResourceLocation lastActivated; private static long lastActivatedAt;
    /**
     * The page is clamped first because the loadout may have shrunk since the page was chosen.
     * With a highest slot of 9 there are three pages, and page 2 covers slots 8–11. All four slots
     * are looked up, assigned or not, so the list always holds PAGE_SIZE entries.
     */
    public static List<SkillDefinition> currentPage(PlayerSkillData data){page=Math.min(page,pageCount(data)-1);List<SkillDefinition>out=new ArrayList<>(PAGE_SIZE);int firstSlot=page*PAGE_SIZE;for(int i=0;i<PAGE_SIZE;i++)out.add(SkillRegistry.get(data.abilityAt(firstSlot+i)));return out;}
    /**
     * An empty loadout gives a max of -1, and -1/4 is 0 in integer division, so the result is 1
     * page. A highest slot of 4 gives 4/4+1 = 2 pages.
     */
    public static int page(){return page;} public static int pageCount(PlayerSkillData data){int max=data.abilityLoadout().keySet().stream().mapToInt(Integer::intValue).max().orElse(-1);return Math.max(1,max/PAGE_SIZE+1);}
    public static void activate(int slot,PlayerSkillData data){List<SkillDefinition>visible=currentPage(data);if(slot<0||slot>=visible.size())return;SkillDefinition def=visible.get(slot);activate(slot,def);} 
    public static SkillDefinition definitionAt(int slot,PlayerSkillData data){List<SkillDefinition>visible=currentPage(data);return slot<0||slot>=visible.size()?null:visible.get(slot);}
    /**
     * The slot is checked against ABILITY_SLOTS because it indexes the key label shown in the
     * action-bar message. The packet is sent even when there is no local player to show the
     * message to.
     */
    public static void activate(int slot,SkillDefinition def){if(def==null||slot<0||slot>=ModKeyMappings.ABILITY_SLOTS.length)return;lastActivated=def.id();lastActivatedAt=System.currentTimeMillis();NetworkHandler.CHANNEL.sendToServer(new ActivateSkillPacket(def.id()));Minecraft mc=Minecraft.m_91087_();if(mc.f_91074_!=null)mc.f_91074_.m_5661_(Component.m_237110_("message.astral_skill_tree.quick_cast",new Object[]{ModKeyMappings.ABILITY_SLOTS[slot].m_90863_(),Component.m_237115_(def.nameKey())}),true);}  
    /**
     * Targeting is cancelled so an aim started on the old page does not carry over. The index
     * wraps around, so with 3 pages page 2 goes back to 0.
     */
    public static void nextPage(PlayerSkillData data){AbilityTargeting.cancel();int count=pageCount(data);page=(page+1)%count;Minecraft mc=Minecraft.m_91087_();if(mc.f_91074_!=null)mc.f_91074_.m_5661_(Component.m_237110_("message.astral_skill_tree.ability_page",new Object[]{page+1,count}),true);} 
    public static void resetPage(){page=0;AbilityTargeting.cancel();} public static void setPage(int value,PlayerSkillData data){page=Math.max(0,Math.min(value,pageCount(data)-1));}
    /**
     * True only for the most recently activated id, and only for under 500 ms after it was sent.
     */
    public static boolean isActivationFlashing(ResourceLocation id){return id!=null&&id.equals(lastActivated)&&System.currentTimeMillis()-lastActivatedAt<500L;}
}
