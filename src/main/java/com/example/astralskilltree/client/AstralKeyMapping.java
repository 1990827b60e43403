/*
 * A key mapping whose overridden m_90863_ returns EnglishKeyLabel.of(this), so its label comes
 * from that helper instead of the base KeyMapping.
 */
package com.example.astralskilltree.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;

public final class AstralKeyMapping extends KeyMapping {
    public AstralKeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        super(name, type, keyCode, category);
    }

    @Override
    public Component m_90863_() {
        return EnglishKeyLabel.of(this);
    }
}
