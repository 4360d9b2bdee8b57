package app.attrs;

import com.torsazo.nightmode.R;

/**
 * The later screens' names for the ids of the layouts they share with the first screens.
 */
public final class ViewIds {
    public static final int contentLayout = R.id.activity_main_root;
    public static final int backLayout = R.id.activity_main_less;
    public static final int nightIcon = R.id.activity_main_daynight_icon;
    public static final int brightnessSeekBar = R.id.activity_main_seek;
    public static final int brightnessText = R.id.activity_main_level_text;
    public static final int supportIcon = R.id.activity_main_site_icon;
    public static final int placeholderLayout = R.id.activity_main_recent;
    public static final int web = R.id.activity_web_webview;
    public static final int webProgress = R.id.activity_web_pro;

    private ViewIds() {
    }
}
