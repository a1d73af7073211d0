/*
 * Wraps the ocean_store SharedPreferences with string and int reads and writes, plus referResult
 * stored as an int. The preferences are fetched through App.instance on each access. Writes use
 * apply, which updates memory at once and saves to disk in the background.
 */
package store

import android.content.Context
import android.content.SharedPreferences
import com.torneno.spring.arcticocean.applife.App

/** The app's key-value store. */
object AppStore {
    private val prefs: SharedPreferences
        get() = App.instance.getSharedPreferences("ocean_store", Context.MODE_PRIVATE)

    /** 1: the install came from an ad campaign, 2: organic, 0: not known yet. */
    var referResult: Int
        get() = getInt("ocean_app_refer_result")
        set(value) = putInt("ocean_app_refer_result", value)

    /**
     * A missing key reads as an empty string, never null.
     */
    fun getString(key: String): String = prefs.getString(key, null) ?: ""

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    /**
     * A missing int reads as 0, which is why referResult reads as not known until it is set.
     */
    fun getInt(key: String): Int = prefs.getInt(key, 0)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
}
