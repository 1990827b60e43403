// Stand-in for Minecraft's LanguageManager: the selected language, applied when the resource packs reload.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String selected;

    public LanguageManager(String selected) {
        this.selected = selected == null || selected.isBlank() ? "en_us" : selected;
    }

    /** getSelected: the chosen language code. */
    public String m_264236_() { return selected; }

    /** setSelected: chooses a language; it takes effect on the next resource reload. */
    public void m_264110_(String code) { this.selected = code; }
}
