/*
 * Loads and shows interstitial ads through the Google Mobile Ads SDK. loadAd fills a placement's
 * cache with one ad, trying the AdMob ids AdPolicy gives for two rounds. show checks AdPolicy, the
 * activity's state and a repeat guard, then takes a cached ad or starts a load for next time.
 * showAd wraps show in a suspending call on the main thread. A placement's loadJob and adCacheList
 * are the state shared between these: the job stops a second load from starting, and the list
 * holds the ad until it is shown.
 */
package app.ads.manager

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import app.ads.placement.AdPlacement
import app.ads.policy.AdPolicy
import app.lifecycle.SceneTransition
import app.tracking.AdTracker
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.torneno.spring.arcticocean.applife.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import result.NativeAdResult
import kotlin.coroutines.resume

/**
 * The interstitial twin of NativeAdManager: the same load rounds and policy checks, for
 * placements of type "i". showScene holds the cache, logicScene is the switch and the guard.
 */
object AdManager {

    fun loadAd(scene: AdPlacement) {
        // A load is skipped for a non-interstitial placement, while AdPolicy.isRecentInstall is
        // true, or while this placement's previous job is still active.
        if (scene.type != "i" || AdPolicy.isRecentInstall() || scene.loadJob?.isActive == true) {
            return
        }
        // A placement that already holds an ad is not loaded again, so this path keeps at most one
        // ad in its cache.
        if (AdPolicy.isLimitReached() || scene.cachedAds().isNotEmpty()) {
            return
        }
        // Ids of another type or platform are dropped; when none remain, nothing is loaded.
        val adIds = AdPolicy.getAdIds(scene).filter { it.type == "i" && it.platform == "admob" }
        if (adIds.isEmpty()) {
            return
        }
        // Two rounds over the ids by priority; the first fill ends the job.
        scene.loadJob = AdPlacement.adScope.launch {
            // For ids [a, b] the order is a, b, a, b; if all four fail, the job ends with the
            // cache still empty.
            for (round in 0 until 2) {
                for (item in adIds) {
                    // The SDK callback resumes the coroutine; the isActive checks stop a callback
                    // that arrives after the job was cancelled from resuming it again.
                    val loaded: NativeAdResult? = suspendCancellableCoroutine { cont ->
                        InterstitialAd.load(App.instance, item.id, AdPlacement.adRequest, object : InterstitialAdLoadCallback() {
                            override fun onAdLoaded(ad: InterstitialAd) {
                                if (cont.isActive) cont.resume(NativeAdResult(ad, item))
                            }

                            override fun onAdFailedToLoad(error: LoadAdError) {
                                if (cont.isActive) cont.resume(null)
                            }
                        })
                    }
                    if (loaded != null) {
                        // The ad is only cached here; a later show call takes it.
                        scene.adCacheList.add(loaded)
                        return@launch
                    }
                }
            }
        }
    }

    /** onDone runs when the ad closes, or at once when nothing is shown. */
    fun show(showScene: AdPlacement, logicScene: AdPlacement, activity: AppCompatActivity, onDone: (() -> Unit)?) {
        // Every request is logged, including ones that are then blocked.
        AdTracker.onShowRequest(logicScene)
        // The last condition applies only to scenes built with protectShow: if one of them showed
        // 5 s ago, it is blocked, while one that showed 12 s ago is allowed.
        val blocked = showScene.type != "i" ||
            !AdPolicy.isSceneEnabled(logicScene) ||
            AdPolicy.isRecentInstall() ||
            activity.lifecycle.currentState != Lifecycle.State.RESUMED ||
            AdPolicy.isLimitReached() ||
            logicScene.protectShow && System.currentTimeMillis() - logicScene.lastShowTime < 10_000L
        // Takes the last ad in PriorityComparator order; the result is null when blocked or when
        // the cache is empty.
        val result = if (blocked) null else showScene.cachedAds().sortedWith(PriorityComparator()).lastOrNull()
        if (result == null) {
            // When the request was allowed but the cache was empty, a load starts for next time.
            // onDone still runs at once, so the caller does not wait for that load.
            if (!blocked) loadAd(showScene)
            onDone?.invoke()
            return
        }
        // An interstitial shows once: it leaves the cache, and the next one is loaded when it closes.
        showScene.adCacheList.remove(result)
        val ad = result.ad as InterstitialAd
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                AdTracker.onShow(logicScene)
                // The time is taken when the ad appears, not when it was requested, so the
                // 10-second guard counts from the real show.
                if (logicScene.protectShow) logicScene.lastShowTime = System.currentTimeMillis()
                AdPolicy.recordShow(showScene)
            }

            override fun onAdClicked() {
                AdPolicy.recordClick(showScene)
            }

            // The reload starts before onDone, so the next screen's request may find a load
            // already running.
            override fun onAdDismissedFullScreenContent() {
                loadAd(showScene)
                onDone?.invoke()
            }
        }
        ad.show(activity)
    }

    /** Shows the ConnectI interstitial on the resumed activity, if any, and waits until it closes. */
    suspend fun showAd(scene: AdPlacement) = withContext(Dispatchers.Main) {
        // Takes the first resumed AppCompatActivity in SceneTransition.activities. With none,
        // showAd returns at once and shows nothing.
        val activity = SceneTransition.activities.filterIsInstance<AppCompatActivity>()
            .firstOrNull { it.lifecycle.currentState == Lifecycle.State.RESUMED } ?: return@withContext
        // Suspends until onDone runs, which happens at once when nothing is shown or after the ad
        // is dismissed.
        suspendCancellableCoroutine<Unit> { cont ->
            show(scene, AdPlacement.ConnectI, activity) { if (cont.isActive) cont.resume(Unit) }
        }
    }
}
