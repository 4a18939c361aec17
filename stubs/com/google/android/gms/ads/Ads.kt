// Stand-in for the Google Mobile Ads SDK: no ad network here, so every interstitial load fails.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

private const val ERROR_NO_NETWORK = 2

open class AdListener {
    open fun onAdClosed() {}

    open fun onAdFailedToLoad(errorCode: Int) {}
}

class AdRequest private constructor(private val networkExtras: Map<Class<*>, Bundle>) {

    class Builder {
        private val networkExtras = HashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, extras: Bundle) = apply { networkExtras[adapterClass] = extras }

        fun build() = AdRequest(networkExtras)
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null

    val isLoaded = false

    /**
     * Fails later on the main thread; the listener is read then, so one set after this call hears it.
     */
    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { adListener?.onAdFailedToLoad(ERROR_NO_NETWORK) }
    }

    fun show() {}
}
