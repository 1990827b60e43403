/*
 * Adds a brief camera shake. trigger stores a strength and start time, and each camera-angle event
 * adds fading sine and cosine offsets to pitch, yaw and roll for 0.32 s, then sets strength back
 * to zero.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.config.ClientConfig;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="astral_skill_tree",value=Dist.CLIENT)
public final class ClientScreenShake { private static long startedAt; private static float strength; private ClientScreenShake(){}
    /**
     * A request of 3.0 is capped to 2.0 and negatives become 0. A weaker trigger during a stronger
     * shake keeps the stronger strength but restarts the timer.
     */
    public static void trigger(float requested){if(!ClientConfig.SCREEN_SHAKE.get())return;strength=Math.max(strength,Math.min(2.0f,Math.max(0f,requested)));startedAt=System.currentTimeMillis();}
    /**
     * At t = 0.16 s the fade is 0.5, so pitch moves by up to 0.375 × strength degrees. Roll uses
     * the same wave as pitch; yaw uses its own frequency.
     */
    @SubscribeEvent public static void cameraAngles(ViewportEvent.ComputeCameraAngles event){if(!ClientConfig.SCREEN_SHAKE.get()||strength<=0f)return;double t=(System.currentTimeMillis()-startedAt)/1000.0;if(t>=0.32){strength=0f;return;}float fade=(float)(1.0-t/0.32);float wave=(float)Math.sin(t*95.0);event.setPitch(event.getPitch()+wave*strength*fade*0.75f);event.setYaw(event.getYaw()+(float)Math.cos(t*83.0)*strength*fade*0.55f);event.setRoll(event.getRoll()+wave*strength*fade*0.9f);}
}
