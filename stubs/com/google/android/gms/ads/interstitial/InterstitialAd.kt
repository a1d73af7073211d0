/* Stand-in for Google Mobile Ads interstitials (see ../Ads.kt): show reports shown, then closed. */
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

class InterstitialAd private constructor(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /**
     * Shows nothing and reports dismissal at once; a real interstitial opens full screen and waits
     * for the user to close it.
     */
    fun show(activity: Activity) {
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            if (adUnitId.isBlank()) {
                callback.onAdFailedToLoad(LoadAdError(1, "Invalid ad unit id", "com.google.android.gms.ads"))
            } else {
                callback.onAdLoaded(InterstitialAd(adUnitId))
            }
        }
    }
}

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}
