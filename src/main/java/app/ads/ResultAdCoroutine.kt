/*
 * Waits until a native ad is available, then shows it in the result screen's container. The
 * reported placement depends on whether the connection is up. show suspends, so it must be called
 * from a coroutine.
 */
package app.ads

import app.ads.manager.NativeAdManager
import app.ads.placement.AdPlacement
import com.torneno.spring.arcticocean.activity.VPNResultActivity
import com.torneno.spring.arcticocean.databinding.VPNResultActivityBinding
import com.oceannningt.vpn.app.sss.R

class ResultAdCoroutine(private val activity: VPNResultActivity) {
    suspend fun show() {
        val placement = AdPlacement.NativeAd
        // Suspends until a native ad is available before showing it
        NativeAdManager.awaitAd(placement)

        // The state is read after the wait, so it reflects the connection when the ad appears. For
        // example, true gives ResultConN, and a null or non-Boolean value throws.
        val targetPosition = if (activity.connectedState.value as Boolean) {
            AdPlacement.ResultConN
        } else {
            AdPlacement.ResultDisconN
        }

        val container = (activity.binding as VPNResultActivityBinding).flAd

        NativeAdManager.showAd(
            showScene = placement,
            logicScene = targetPosition,
            activity = activity,
            container = container,
            layoutId = R.layout.layout_ad_result
        )
    }
}
