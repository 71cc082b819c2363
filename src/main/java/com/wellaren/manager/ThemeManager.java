/*
 * Reads both theme strings from resources once, in the constructor. MainActivity passes
 * ActionBarBgColor to Color.parseColor, which throws on a malformed value.
 */
package com.wellaren.manager;

import android.content.Context;

import com.how.to.be.saved.R;

/** The theme of the settings. */
public class ThemeManager {
    public final Theme theme = new Theme();

    public ThemeManager(Context context) {
        theme.PrimaryBgColor = context.getString(R.string.theme_primary_bg_color);
        theme.ActionBarBgColor = context.getString(R.string.theme_action_bar_bg_color);
    }

    public static class Theme {
        /** "DARK", or any other value for light. */
        public String PrimaryBgColor;
        /** "#RRGGBB" */
        public String ActionBarBgColor;
    }
}
