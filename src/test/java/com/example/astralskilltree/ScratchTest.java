package com.example.astralskilltree;

import com.example.astralskilltree.common.player.PlayerVisualPreferences;
import com.example.astralskilltree.network.ActivateSkillPacket;
import com.example.astralskilltree.network.VisualPreferencesPacket;
import org.junit.jupiter.api.Test;

class ScratchTest {
    @Test
    void particles() {
        try (Game game = new Game()) {
            game.command("astral skills unlock Dev strength_node_12");
            game.tick(2);
            System.out.println("=== PREF " + PlayerVisualPreferences.get(game.dev().m_20148_()));
            System.out.println("=== ON " + game.send(new ActivateSkillPacket(Game.skill("strength_node_12"))));
            game.tick(10);
            game.command("astral skills reset Dev");
            game.command("astral skills unlock Dev strength_node_12");
            game.send(new VisualPreferencesPacket(false, false, 1.0));
            game.tick(2);
            System.out.println("=== OFF " + game.send(new ActivateSkillPacket(Game.skill("strength_node_12"))));
            game.tick(10);
            System.out.println("=== END");
        }
    }
}
