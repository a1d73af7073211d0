/*
 * Reads and writes long values in the private "vpn_profile" preferences file. apply saves in the
 * background, and getLong returns 0 for a key that was never written.
 */
package app.vpn.preference

import android.content.Context
import android.content.SharedPreferences
import com.torneno.spring.arcticocean.applife.App

/** The VPN settings shared with the service: the id of the profile to connect. */
class ProfileStore(private val prefs: SharedPreferences) {

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun getLong(key: String): Long = prefs.getLong(key, 0L)

    companion object {
        // Each access builds a new wrapper over the same preferences file, so no state is kept
        // between calls.
        val store: ProfileStore
            get() = ProfileStore(App.instance.getSharedPreferences("vpn_profile", Context.MODE_PRIVATE))
    }
}
