/*
 * Property delegate behind BrightnessPrefs and NightModeState. Each get or set goes straight to
 * the night_mode SharedPreferences file, and the typed call is chosen from the runtime type of the
 * value.
 */
package app.prefs

import android.content.Context
import com.torsazo.nightmode.application.GlobalApplication
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * One stored value of the app's single SharedPreferences file, read and written under [key].
 */
class PrefValue<T>(private val key: String, private val default: T) : ReadWriteProperty<Any, T> {
    /**
     * Looked up on each access rather than once, so a delegate can be created before
     * GlobalApplication.onCreate. Only a read or write made earlier fails, because appContext is
     * lateinit.
     */
    private val prefs get() = GlobalApplication.appContext.getSharedPreferences("night_mode", Context.MODE_PRIVATE)

    /**
     * Only Boolean, Int and String are handled. Any other type falls to the String branch and
     * fails the cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any, property: KProperty<*>): T = when (default) {
        is Boolean -> prefs.getBoolean(key, default)
        is Int -> prefs.getInt(key, default)
        else -> prefs.getString(key, default as String)
    } as T

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        prefs.edit().apply {
            when (value) {
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                else -> putString(key, value as String)
            }
        }.apply()
    }
}
