/*
 * Waits until a native ad is available, then shows it in the home screen's ad container. Because
 * the class is itself a suspending function of a CoroutineScope, an instance can be handed
 * straight to a coroutine builder, which calls invoke and so show.
 */
package app.ads

import app.ads.manager.NativeAdManager
import app.ads.placement.AdPlacement
import com.torneno.spring.arcticocean.activity.MainActivity
import com.torneno.spring.arcticocean.databinding.MainBinding
import com.oceannningt.vpn.app.sss.R
import kotlinx.coroutines.CoroutineScope

class HomeAdCoroutine(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = show()

    suspend fun show() {
        val placement = AdPlacement.NativeAd
        val targetPosition = AdPlacement.HomeN

        // Suspends until a native ad is available before showing it
        NativeAdManager.awaitAd(placement)

        // The cast requires the binding to be a MainBinding, or the call throws after the ad has
        // already been awaited.
        val container = (activity.binding as MainBinding).flAd

        // showScene is the ad slot that was awaited, while logicScene records the home position.
        NativeAdManager.showAd(
            showScene = placement,
            logicScene = targetPosition,
            activity = activity,
            container = container,
            layoutId = R.layout.layout_ad_home
        )
    }
}
