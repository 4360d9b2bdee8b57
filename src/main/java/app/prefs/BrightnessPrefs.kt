/*
 * Groups the user's night-mode settings as properties whose every read and write goes through
 * PrefValue straight to the shared preferences file. Nothing is cached here, so a change is
 * visible to every reader at once. The keys share that file with NightModeState, so each key must
 * stay unique across both objects.
 */
package app.prefs

/**
 * What the screen shows and when: night mode, its levels, the app theme, the timer and recents.
 */
object BrightnessPrefs {
    @JvmStatic var isNightModeOn by PrefValue("night_mode_on", false)

    /** Mask path level, 20 to 80 on the later screen and 20 to 100 on the first one. */
    @JvmStatic var maskLevel by PrefValue("mask_level", 50)

    /** Reduce-bright-colors path level, 0 to 100. */
    @JvmStatic var fullDarkLevel by PrefValue("full_dark_level", 50)

    @JvmStatic var isNightTheme by PrefValue("night_theme", true)

    @JvmStatic var isTimerEnabled by PrefValue("timer_enabled", false)

    @JvmStatic var isOpenTimerEnabled by PrefValue("open_timer_enabled", false)

    /** HH:mm, empty until picked. */
    @JvmStatic var openTime by PrefValue("open_time", "")

    @JvmStatic var isCloseTimerEnabled by PrefValue("close_timer_enabled", false)

    @JvmStatic var closeTime by PrefValue("close_time", "")

    /** True keeps the task card in recents, and back then shows the placeholder first. */
    @JvmStatic var isShowInRecents by PrefValue("show_in_recents", true)
}
