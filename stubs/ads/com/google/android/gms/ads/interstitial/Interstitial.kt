// Stand-in for the Google Mobile Ads SDK's interstitials (see ../Ads.kt): every load succeeds a
// second later on the main thread, and show only logs that the ad was shown.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.later

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}

    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

class InterstitialAd private constructor(private val adUnitId: String) {

    /**
     * Only logs the unit id; the SDK's show puts the ad on screen full-screen.
     */
    fun show(activity: Activity) {
        Log.i("InterstitialAd", "shown $adUnitId")
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            later { callback.onAdLoaded(InterstitialAd(adUnitId)) }
    }
}
