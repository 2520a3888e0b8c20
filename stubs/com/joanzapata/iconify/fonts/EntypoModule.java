package com.joanzapata.iconify.fonts;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

/**
 * Stand-in for Iconify's entypo module (android-iconify-entypo 2.2.2), which no registry serves.
 * Its font (stubs/assets/iconify/, packed into the app's assets by android-res.sh) is a one-glyph
 * copy of the machine's DejaVu Sans holding the smiling face that the editor names.
 */
public class EntypoModule implements IconFontDescriptor {

    @Override
    public String ttfFileName() {
        return "iconify/android-iconify-entypo.ttf";
    }

    @Override
    public Icon[] characters() {
        return EntypoIcons.values();
    }
}
