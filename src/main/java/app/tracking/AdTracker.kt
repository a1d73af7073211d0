/*
 * Writes event names, with their bundle contents, to Logcat at info level. Show requests and shows
 * become events named ad_request_ or ad_show_ followed by the placement's name.
 */
package app.tracking

import android.os.Bundle
import android.util.Log
import app.ads.placement.AdPlacement

/** Analytics events, written to Logcat under the tag AdTracker. */
object AdTracker {
    private const val TAG = "AdTracker"

    @JvmStatic
    fun logEvent(name: String, params: Bundle?) {
        // Each bundle key is paired with its value in a map, so the line reads as the event name
        // followed by that map.
        Log.i(TAG, if (params == null) name else "$name ${params.keySet().associateWith { params.get(it) }}")
    }

    @JvmStatic
    fun onShowRequest(scene: AdPlacement) = logEvent("ad_request_${scene.name}", null)

    @JvmStatic
    fun onShow(scene: AdPlacement) = logEvent("ad_show_${scene.name}", null)
}
