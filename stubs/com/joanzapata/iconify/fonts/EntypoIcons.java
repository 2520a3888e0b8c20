package com.joanzapata.iconify.fonts;

import com.joanzapata.iconify.Icon;

/**
 * Stand-in for the icons of Iconify's entypo module: only the one the editor names
 * ("{entypo-emoji-happy}"), at U+263A, the smiling face of the stand-in font.
 */
public enum EntypoIcons implements Icon {
    entypo_emoji_happy('\u263a');

    char character;

    EntypoIcons(char character) {
        this.character = character;
    }

    @Override
    public String key() {
        return name().replace('_', '-');
    }

    @Override
    public char character() {
        return character;
    }
}
