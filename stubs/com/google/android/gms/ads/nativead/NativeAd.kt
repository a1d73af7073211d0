/* Stand-in for Google Mobile Ads native ads (see ../Ads.kt): the assets and the views they bind to. */
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * Built from plain values here, whereas the real NativeAd is abstract and only the SDK creates it.
 */
class NativeAd(
    val headline: String?,
    val body: String?,
    val callToAction: String?,
    iconDrawable: Drawable?,
    val mediaContent: MediaContent?
) {
    val icon: Image? = iconDrawable?.let { Image(it) }
    internal var clickListener: (() -> Unit)? = null

    class Image(val drawable: Drawable)

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}

class MediaContent(val mainImage: Drawable)

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val image = ImageView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }

    fun setImageScaleType(scaleType: ImageView.ScaleType) {
        image.scaleType = scaleType
    }

    fun setMediaContent(content: MediaContent) = image.setImageDrawable(content.mainImage)
}

/** Its registered asset views report a click on the bound ad. */
class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var mediaView: MediaView? = null
    var iconView: View? = null
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null

    fun setNativeAd(ad: NativeAd) {
        // Only click listeners are set; the real setNativeAd also tracks impressions.
        listOfNotNull(mediaView, iconView, headlineView, bodyView, callToActionView).forEach { view ->
            view.setOnClickListener { ad.clickListener?.invoke() }
        }
    }
}
