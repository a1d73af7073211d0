/*
 * Loads native ads into a placement's cache on a coroutine and later renders one cached ad into a
 * container. loadAd runs only after a chain of policy and state checks, then tries the placement's
 * admob ids in order for up to two rounds and stops at the first fill. awaitAd starts such a load
 * and suspends until the placement's load job ends. showAd checks display policy against
 * logicScene but takes the ad from showScene's cache, binds the available assets, records the show
 * and then calls loadAd again to refill. lastLogicScene is shared state, overwritten on each
 * successful render.
 */
package app.ads.manager

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import com.torneno.spring.arcticocean.applife.App
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.oceannningt.vpn.app.sss.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import app.lifecycle.RoundedOutlineProvider
import app.lifecycle.dpToPx
import app.ads.policy.AdPolicy
import androidx.appcompat.app.AppCompatActivity
import app.ads.placement.AdPlacement
import app.tracking.AdTracker
import result.NativeAdResult
import kotlin.coroutines.resume

object NativeAdManager {

    /**
     * Keeps HomeN until showAd renders an ad, then holds that call's logicScene.
     */
    var lastLogicScene: AdPlacement = AdPlacement.HomeN

    // ── 加载 ──

    fun loadAd(scene: AdPlacement) {
        if (scene.type != "n") {
            return
        }
        if (AdPolicy.isRecentInstall()) {
            return
        }
        // Only one load per placement runs at a time; a second call returns at once, so a caller
        // that needs the result should use awaitAd to wait on the running job.
        if (scene.loadJob?.isActive == true) {
            return
        }
        if (AdPolicy.isLimitReached()) {
            return
        }
        // A load starts only when the cache is empty, and each load adds at most one ad.
        if (scene.cachedAds().isNotEmpty()) {
            return
        }

        // The order of this list is the order in which ids are requested.
        val adIds = AdPolicy.getAdIds(scene)
        if (adIds.isEmpty()) {
            return
        }

        // The job is stored on the placement so the check above and awaitAd can both see it.
        scene.loadJob = AdPlacement.adScope.launch {
            // 最多轮 2 次。本轮有 id 成功 → 收工；本轮全败且非末轮 → 自动进下一轮。
            for (round in 0 until 2) {
                // Example: with ids A and B, round 0 tries A then B; if both fail, round 1 tries A
                // then B again, so there are at most four requests.
                var success = false
                for (item in adIds) {
                    if (item.type != "n") {
                        continue
                    }

                    when (item.platform) {
                        "admob" -> {
                            // Bridges the loader callbacks into a suspend call that yields the
                            // result or null. The isActive guards stop a second resume if both
                            // callbacks fire or the coroutine is cancelled.
                            val native: NativeAdResult? = suspendCancellableCoroutine { cont ->
                                val app = App.instance
                                val adLoader = AdLoader.Builder(app, item.id)
                                    .forNativeAd {
                                        if (cont.isActive) {
                                            cont.resume(NativeAdResult(it, item))
                                        }
                                    }
                                    .withAdListener(object : AdListener() {
                                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                            if (cont.isActive) {
                                                cont.resume(null)
                                            }
                                        }

                                        override fun onAdClicked() {
                                            // The click is counted against the placement that
                                            // loaded the ad, not the logicScene it is later shown
                                            // under.
                                            AdPolicy.recordClick(scene)
                                        }
                                    })
                                    .build()
                                adLoader.loadAd(AdPlacement.adRequest)
                            }
                            if (native != null) {
                                scene.adCacheList.add(native)
                                success = true
                                // This break leaves only the id loop; the check after the loop
                                // ends the rounds.
                                break
                            }
                        }
                        else -> {}
                    }
                }

                if (success) break
            }
        }
    }

    /**
     * If loadAd starts nothing, this joins the job already stored on the scene. That job may have
     * finished, or there may be none, and then it returns at once.
     */
    suspend fun awaitAd(scene: AdPlacement) {
        loadAd(scene)
        scene.loadJob?.join()
    }

    // ── 展示 ──
    //
    //  showScene  — 展示/缓存身份，类型检查、取缓存与计数都用它。
    //  logicScene — 开关判断、10s 保护、最近一次展示。
    //
    //  clickOnly=true 时原生广告只可点击 CTA：MediaView、headline、body、icon 禁用；
    //  CTA 保持可点击。

    fun showAd(
        showScene: AdPlacement,
        logicScene: AdPlacement,
        activity: AppCompatActivity,
        container: ViewGroup,
        layoutId: Int
    ) {
        // Every request is tracked, including those blocked below.
        AdTracker.onShowRequest(logicScene)

        // showScene 身份检查：类型必须 native
        if (showScene.type != "n") {
            return
        }

        // logicScene 展示策略 + activity 生命周期
        val blocked = when {
            // The first matching condition blocks the show.
            !AdPolicy.isSceneEnabled(logicScene) -> true
            AdPolicy.isRecentInstall() -> true
            activity.lifecycle.currentState != Lifecycle.State.RESUMED -> true
            AdPolicy.isLimitReached() -> true
            // Example: a show 4000 ms ago gives 4000 < 10000, so it is blocked; after 10000 ms it
            // passes. This applies only when protectShow is set.
            logicScene.protectShow && System.currentTimeMillis() - logicScene.lastShowTime < 10_000L -> true
            else -> false
        }
        if (blocked) {
            return
        }

        // With an empty cache, this starts a load and returns without showing; the caller has to
        // call showAd again later.
        if (showScene.cachedAds().isEmpty()) {
            loadAd(showScene)
            return
        }

        val list = showScene.cachedAds()
        if (list.size > 1) {
            // Sorts the cached list in place, highest priority first.
            list.sortWith(PriorityComparator())
        }
        // 从优先级最低的开始取
        val result = runCatching { list.last() }.getOrElse {
            return
        }

        when (result.adId.platform) {
            "admob" -> {}
            else -> return
        }

        val nativeAd = result.ad
        if (nativeAd !is NativeAd) {
            return
        }
        // When clickOnly is set, the media, icon, headline and body views are disabled below, but
        // the call-to-action view is not.
        val clickOnly = AdPolicy.getDailyLimits().clickOnly

        // Old content is cleared first, because inflate attaches the new layout to the container.
        container.removeAllViews()
        val view = activity.layoutInflater.inflate(layoutId, container, true)
        val adView = view.findViewById<NativeAdView>(R.id.root_view)
        val mediaView = view.findViewById<MediaView>(R.id.ad_media_view)
        val iconView: AppCompatImageView = view.findViewById(R.id.ad_icon)
        val headlineView = view.findViewById<AppCompatTextView>(R.id.ad_headline)
        val bodyView = view.findViewById<AppCompatTextView>(R.id.ad_body)
        val actionView: TextView = view.findViewById<AppCompatTextView>(R.id.ad_action)

        val mediaContent = nativeAd.mediaContent
        // Each asset view is registered with the ad view only when the ad supplies that asset;
        // views for missing assets stay unbound.
        if (mediaContent != null && mediaView != null) {
            adView.mediaView = mediaView
            val radius = 10.dpToPx()
            mediaView.clipToOutline = true
            mediaView.outlineProvider = RoundedOutlineProvider(radius)
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY)
            mediaView.setMediaContent(mediaContent)
            mediaView.isEnabled = !clickOnly
        }
        val icon = nativeAd.icon?.drawable
        if (icon != null) {
            adView.iconView = iconView
            val radius = 6.dpToPx()
            iconView.clipToOutline = true
            iconView.outlineProvider = RoundedOutlineProvider(radius)
            iconView.setImageDrawable(icon)
            iconView.isEnabled = !clickOnly
        }
        val headline = nativeAd.headline
        if (headline != null) {
            adView.headlineView = headlineView
            headlineView.text = headline
            headlineView.isEnabled = !clickOnly
        }
        val body = nativeAd.body
        if (body != null) {
            adView.bodyView = bodyView
            bodyView.text = body
            bodyView.isEnabled = !clickOnly
        }
        val action = nativeAd.callToAction
        if (action != null) {
            adView.callToActionView = actionView
            actionView.text = action
            // CTA 永远保留触发店铺跳转，即便 clickOnly 也保持可点击（默认行为）
        }
        // 记录最近一次展示的 logicScene
        lastLogicScene = logicScene
        AdTracker.onShow(logicScene)
        // Runs after all asset views are assigned, so each registered view is already in place
        // when the ad is bound.
        adView.setNativeAd(nativeAd)

        // 标记展示时间，按 showScene 计数，然后预加载下一条
        if (logicScene.protectShow) logicScene.lastShowTime = System.currentTimeMillis()
        AdPolicy.recordShow(showScene)
        // This refill starts a request only if showScene's cache is empty by now and the other
        // loadAd checks pass.
        loadAd(showScene)
    }

}
