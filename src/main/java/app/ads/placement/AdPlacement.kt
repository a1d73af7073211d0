/*
 * Each constant is a placement with a type, "i" or "n", and a protectShow flag that turns on the
 * 10-second guard in AdManager.show. Enum constants exist once per process, so lastShowTime,
 * loadJob and adCacheList are shared by every screen that uses the same placement.
 */
package app.ads.placement

import com.google.android.gms.ads.AdRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import result.NativeAdResult

/**
 * Load placements (InterAd, NativeAd) hold the ad cache and load job; the others are logic
 * scenes, switched on and off by AdPolicy. The order is the one AdPolicy's ordinals follow.
 */
enum class AdPlacement(val type: String, val protectShow: Boolean = false) {
    InterAd("i"),
    NativeAd("n"),
    LoadingI("i"),
    ConnectI("i"),
    DisconnectI("i"),
    BackHomeI("i"),
    HomeN("n", true),
    ResultConN("n", true),
    ResultDisconN("n", true);

    /** When this scene last showed an ad; read only for scenes with protectShow. */
    var lastShowTime: Long = 0L

    /**
     * AdManager.loadAd sets this to the running load; while it is active, further loads for this
     * placement are skipped.
     */
    var loadJob: Job? = null

    val adCacheList: MutableList<NativeAdResult> = mutableListOf()

    /**
     * Returns the list itself, not a copy, so removing an ad from it changes the cache.
     */
    fun cachedAds(): MutableList<NativeAdResult> = adCacheList

    companion object {
        /** Ad loads run on the main thread, as the ads SDK requires. */
        @JvmField
        val adScope = MainScope()

        /**
         * One request object is reused for every ad load.
         */
        @JvmField
        val adRequest: AdRequest = AdRequest.Builder().build()
    }
}
