/*
 * Runs the mod's client keys and the join greeting once per client tick, at the END phase. Each
 * tick it counts down the welcome delay, opens the skill tree or loadout screen on a fresh key
 * press, and turns ability keys into press-to-aim, release-to-confirm targeting. It also cycles
 * ability pages and finally ticks AbilityTargeting. The held flags make each action fire on the
 * press edge only, and logout clears them together with the page and skill state.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.chat.AstralChat;
import com.example.astralskilltree.common.skill.SkillDefinition;

import java.util.Arrays;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="astral_skill_tree",value=Dist.CLIENT)
public final class ClientEventHandler {
    /**
     * joinHintDelay is -1 when no greeting is pending. Login sets it to 40 ticks.
     */
    private static boolean treeKeyHeld; private static final boolean[] abilityHeld=new boolean[ModKeyMappings.ABILITY_SLOTS.length]; private static boolean pageHeld; private static boolean loadoutHeld; private static int joinHintDelay=-1; private ClientEventHandler(){}
    /**
     * The countdown only advances while both player and level exist, so ticks before the world
     * loads do not use it up. When it reaches 0 the banner and four tip lines are sent once, and
     * the value stays at 0 until the next login.
     */
    @SubscribeEvent public static void clientTick(TickEvent.ClientTickEvent event){if(event.phase!=TickEvent.Phase.END)return;Minecraft mc=Minecraft.m_91087_();if(joinHintDelay>0&&mc.f_91074_!=null&&mc.f_91073_!=null){joinHintDelay--;if(joinHintDelay==0){mc.f_91074_.m_5661_(AstralChat.banner(),false);mc.f_91074_.m_5661_(AstralChat.tip(Component.m_237110_("chat.astral_skill_tree.welcome_tree",new Object[]{styledKey(ModKeyMappings.OPEN_SKILL_TREE)})),false);mc.f_91074_.m_5661_(AstralChat.tip(Component.m_237110_("chat.astral_skill_tree.welcome_abilities",new Object[]{styledKey(ModKeyMappings.ABILITY_SLOT_1),styledKey(ModKeyMappings.ABILITY_SLOT_2),styledKey(ModKeyMappings.ABILITY_SLOT_3),styledKey(ModKeyMappings.ABILITY_SLOT_4)})),false);mc.f_91074_.m_5661_(AstralChat.tip(Component.m_237110_("chat.astral_skill_tree.welcome_more",new Object[]{styledKey(ModKeyMappings.NEXT_ABILITY_PAGE),styledKey(ModKeyMappings.OPEN_ABILITY_LOADOUT)})),false);mc.f_91074_.m_5661_(AstralChat.tip(Component.m_237115_("chat.astral_skill_tree.welcome_aim")),false);}}
        // treeKeyHeld is set only when the screen actually opens and is cleared on release.
        // Holding the key therefore opens the tree once, not every tick.
        boolean down=ModKeyMappings.OPEN_SKILL_TREE.m_90857_();if(!down)treeKeyHeld=false;if(down&&!treeKeyHeld&&mc.f_91074_!=null&&mc.f_91073_!=null&&compatible(mc)){treeKeyHeld=true;mc.m_91152_(new SkillTreeScreen(mc.f_91080_));}
        // Calls m_90859_ until it returns false. The press itself is judged by m_90857_ above.
        while(ModKeyMappings.OPEN_SKILL_TREE.m_90859_()){}
        handleAbilityKeys(mc);
        // loadoutHeld follows the real key state every tick. A press made while another screen is
        // open is therefore already marked held and will not open the loadout later.
        boolean loadoutDown=ModKeyMappings.OPEN_ABILITY_LOADOUT.m_90857_(); if(loadoutDown&&!loadoutHeld&&mc.f_91074_!=null&&mc.f_91073_!=null&&compatible(mc))mc.m_91152_(new AbilityLoadoutScreen(mc.f_91080_)); loadoutHeld=loadoutDown; while(ModKeyMappings.OPEN_ABILITY_LOADOUT.m_90859_()){}
        AbilityTargeting.tick(mc);}
    /**
     * Visual preferences are re-sent to the server on every login.
     */
    @SubscribeEvent public static void playerLoggedIn(ClientPlayerNetworkEvent.LoggingIn event){joinHintDelay=40;ClientVisualPreferences.synchronize();}
    /**
     * Clearing the held flags stops a key that was down at logout from suppressing its first press
     * after rejoining.
     */
    @SubscribeEvent public static void playerLoggedOut(ClientPlayerNetworkEvent.LoggingOut event){joinHintDelay=-1;treeKeyHeld=false;pageHeld=false;loadoutHeld=false;Arrays.fill(abilityHeld,false);AbilityTargeting.cancel();ClientAbilitySlots.resetPage();ClientSkillState.clear();}
    /**
     * Skips opening when the tree is already shown or when a screen other than the pause screen is
     * open.
     */
    public static void openFromServer(){Minecraft mc=Minecraft.m_91087_();if(mc.f_91074_!=null&&mc.f_91073_!=null&&!(mc.f_91080_ instanceof SkillTreeScreen)&&compatible(mc))mc.m_91152_(new SkillTreeScreen(mc.f_91080_));}
    private static boolean compatible(Minecraft mc){return mc.f_91080_==null||mc.f_91080_ instanceof PauseScreen;}
    /**
     * A press during gameplay begins targeting for that slot's skill on the current page. A
     * release acts only if targeting belongs to the same slot: it confirms, or it cancels if a
     * screen opened meanwhile. Held flags update even outside gameplay, so a key held through a
     * screen does not fire when the screen closes.
     */
    private static void handleAbilityKeys(Minecraft mc){boolean gameplay=mc.f_91074_!=null&&mc.f_91073_!=null&&mc.f_91080_==null;for(int i=0;i<ModKeyMappings.ABILITY_SLOTS.length;i++){KeyMapping key=ModKeyMappings.ABILITY_SLOTS[i];boolean down=key.m_90857_();if(gameplay&&down&&!abilityHeld[i]){SkillDefinition definition=ClientAbilitySlots.definitionAt(i,ClientSkillState.data());if(definition!=null)AbilityTargeting.begin(i,definition);}if(!down&&abilityHeld[i]&&AbilityTargeting.slot()==i){if(gameplay)AbilityTargeting.confirm();else AbilityTargeting.cancel();}abilityHeld[i]=down;while(key.m_90859_()){}}boolean pageDown=ModKeyMappings.NEXT_ABILITY_PAGE.m_90857_();if(gameplay&&pageDown&&!pageHeld)ClientAbilitySlots.nextPage(ClientSkillState.data());pageHeld=pageDown;while(ModKeyMappings.NEXT_ABILITY_PAGE.m_90859_()){}}
    /**
     * Formats the key's m_90863_ text in gold bold for the chat tips.
     */
    private static Component styledKey(KeyMapping key){return key.m_90863_().m_6881_().m_130944_(new ChatFormatting[]{ChatFormatting.GOLD,ChatFormatting.BOLD});}
}
