/*
 * Sends the client's aura, trail and particle-density settings to the server; ClientEventHandler
 * calls it on login.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.config.ClientConfig;
import com.example.astralskilltree.network.NetworkHandler;
import com.example.astralskilltree.network.VisualPreferencesPacket;

public final class ClientVisualPreferences {
    private ClientVisualPreferences(){}
    public static void synchronize(){NetworkHandler.CHANNEL.sendToServer(new VisualPreferencesPacket(ClientConfig.SHOW_COSMETIC_AURAS.get(),ClientConfig.SHOW_COSMETIC_TRAILS.get(),ClientConfig.PARTICLE_DENSITY.get()));}
}
