// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
// MainActivity calls. Every request "loads" an ad a second later on the main thread, as a network
// would answer; nothing is fetched, and the banner is a plain grey strip.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

internal const val NETWORK_DELAY_MS = 1000L

internal fun later(answer: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(answer, NETWORK_DELAY_MS)
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: () -> Unit) = later(listener)
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class LoadAdError

abstract class AdListener {
    open fun onAdLoaded() {}
}

/** The banner: it tells its listener, set by then, that the ad has loaded. */
class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var adListener: AdListener? = null

    init {
        setBackgroundColor(Color.LTGRAY)
    }

    /**
     * Ignores the request and always reports a load a second later; the SDK fetches an ad and may
     * fail.
     */
    fun loadAd(request: AdRequest) = later { adListener?.onAdLoaded() }
}
