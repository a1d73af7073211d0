package result

import com.torneno.spring.arcticocean.advert.data.AdId

/** A loaded ad (native or interstitial) and the id it was loaded with. */
class NativeAdResult(val ad: Any, val adId: AdId)
