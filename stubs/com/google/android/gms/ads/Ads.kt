/*
 * Stand-in for Google Mobile Ads (play-services-ads, not served by any registry here): the load,
 * bind and show calls the app makes, with no network. A load with a blank ad unit id fails; any
 * other fills at once with a plain ad. Ad clicks are reported to the ad's listener.
 */
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.google.android.gms.ads.nativead.MediaContent
import com.google.android.gms.ads.nativead.NativeAd

object MobileAds {
    var initialized = false
        private set

    @JvmStatic
    fun initialize(context: Context) {
        // Only sets this flag, with no network work, whereas the real MobileAds.initialize starts
        // the SDK's setup in the background.
        initialized = true
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String, val domain: String)

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

abstract class AdListener {
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    open fun onAdClicked() {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdClicked() {}
}

class AdLoader private constructor(
    private val adUnitId: String,
    private val onLoaded: NativeAd.OnNativeAdLoadedListener?,
    private val listener: AdListener?
) {
    fun loadAd(request: AdRequest) {
        if (adUnitId.isBlank()) {
            listener?.onAdFailedToLoad(LoadAdError(1, "Invalid ad unit id", "com.google.android.gms.ads"))
            return
        }
        // Fills at once inside loadAd with a fixed ad; the real AdLoader requests one over the
        // network and calls back later.
        val ad = NativeAd("Ad", "A plain ad", "Open", ColorDrawable(Color.BLUE), MediaContent(ColorDrawable(Color.GRAY)))
        ad.clickListener = { listener?.onAdClicked() }
        onLoaded?.onNativeAdLoaded(ad)
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var onLoaded: NativeAd.OnNativeAdLoadedListener? = null
        private var listener: AdListener? = null

        fun forNativeAd(onLoaded: NativeAd.OnNativeAdLoadedListener) = apply { this.onLoaded = onLoaded }

        fun withAdListener(listener: AdListener) = apply { this.listener = listener }

        fun build() = AdLoader(adUnitId, onLoaded, listener)
    }
}

/** Where real interstitials are shown; here an empty activity. */
class AdActivity : Activity()
