/*
 * Holds the app's own progress flags as PrefValue properties in the same preferences file as
 * BrightnessPrefs, read fresh on each access. The tests select the reduce-bright-colors path by
 * setting isGuardEnabled and isSettingsAllowed together.
 */
package app.prefs

/**
 * The app's own progress: first run, versions seen, one-time tips, and the reduce-bright-colors
 * path's flags.
 */
object NightModeState {
    @JvmStatic var isFirstRun by PrefValue("first_run", true)

    @JvmStatic var lastVersion by PrefValue("last_version", "")

    @JvmStatic var isShowDonate by PrefValue("show_donate", true)

    @JvmStatic var shouldWarnRecents by PrefValue("warn_recents", true)

    @JvmStatic var isPrivacyAgreed by PrefValue("privacy_agreed", false)

    @JvmStatic var isGuardEnabled by PrefValue("guard_enabled", false)

    @JvmStatic var isSettingsAllowed by PrefValue("settings_allowed", false)

    @JvmStatic var isAndroidProcessRunning by PrefValue("android_process_running", false)

    @JvmStatic var isTested by PrefValue("tested", false)
}
