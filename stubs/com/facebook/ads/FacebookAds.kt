// Stand-in for the Facebook ads SDK: no ad network here, so every interstitial load fails and the banner stays empty.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

interface Ad

class AdError(val message: String)

interface InterstitialAdListener {
    fun onInterstitialDisplayed(ad: Ad)

    fun onInterstitialDismissed(ad: Ad)

    fun onError(ad: Ad, adError: AdError)

    fun onAdLoaded(ad: Ad)

    fun onAdClicked(ad: Ad)

    fun onLoggingImpression(ad: Ad)
}

class InterstitialAd(context: Context, placementId: String) : Ad {
    private var listener: InterstitialAdListener? = null

    val isAdLoaded = false

    fun setAdListener(listener: InterstitialAdListener) {
        this.listener = listener
    }

    /**
     * Fails later on the main thread; the listener is read then, so one set after this call hears it.
     */
    fun loadAd() {
        Handler(Looper.getMainLooper()).post { listener?.onError(this, AdError("No ad network reachable")) }
    }

    fun show() {}
}

enum class AdSize(val heightDp: Int) {
    BANNER_HEIGHT_50(50)
}

class AdView(context: Context, placementId: String, private val adSize: AdSize) : View(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (adSize.heightDp * resources.displayMetrics.density).toInt()
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    fun loadAd() {}
}
