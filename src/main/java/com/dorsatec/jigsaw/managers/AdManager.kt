/*
 * Runs two independent interstitial-ad waterfalls, one for the customize screen and one for the
 * start screen, each alternating between Facebook Audience Network and AdMob across five tiers.
 * init wires listeners so that a load failure at one tier triggers loading the next tier down, and
 * closing any shown ad reloads the top Facebook tier. The show methods then scan the tiers from
 * top to bottom and display the first one that has finished loading. Each AdMob load gets its
 * request from the activity's personalisation setting.
 */
package com.dorsatec.jigsaw.managers

import android.os.Bundle
import android.util.Log
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.dorsatec.jigsaw.MainActivity

/**
 * Holds the ad objects and listeners for the lifetime of the given activity; init must run before
 * the show methods can find anything loaded.
 */
class AdManager(val ctx:MainActivity) {

    /**
     * Each ad object is lazy because property initializers run in declaration order, and the key
     * strings below are declared later; built eagerly here, they would receive keys not yet
     * assigned, while lazy defers construction to first use in init, after the constructor has set
     * every key.
     */
    private val customizeAdMaxFacebook by lazy{ InterstitialAd(ctx, customizeKeyMaxFacebook)}
    private val customizeAdMax by lazy{ com.google.android.gms.ads.InterstitialAd(ctx).apply { adUnitId = customizeKeyMax } }
    private val customizeAdMinFacebook by lazy{ InterstitialAd(ctx, customizeKeyMinFacebook)}
    private val customizeAdMid by lazy{ com.google.android.gms.ads.InterstitialAd(ctx).apply { adUnitId = customizeKeyMid } }
    private val customizeAdMin by lazy{ com.google.android.gms.ads.InterstitialAd(ctx).apply { adUnitId = customizeKeyMin } }

    private val startAdMaxFacebook by lazy{ InterstitialAd(ctx, startKeyMaxFacebook)}
    private val startAdMax by lazy{ com.google.android.gms.ads.InterstitialAd(ctx).apply { adUnitId = startKeyMax } }
    private val startAdMinFacebook by lazy{ InterstitialAd(ctx, startKeyMinFacebook)}
    private val startAdMid by lazy{ com.google.android.gms.ads.InterstitialAd(ctx).apply { adUnitId = startKeyMid } }
    private val startAdMin by lazy{ com.google.android.gms.ads.InterstitialAd(ctx).apply { adUnitId = startKeyMin } }




    /**
     * Placement and ad unit identifiers, paired one-to-one with the ad objects above.
     */
    private val customizeKeyMaxFacebook = "FACEBOOK_CUSTOMIZE_MAX_PLACEMENT_ID"
    private val customizeKeyMax = "ADMOB_CUSTOMIZE_MAX_AD_UNIT_ID"
    private val customizeKeyMinFacebook = "FACEBOOK_CUSTOMIZE_MIN_PLACEMENT_ID"
    private val customizeKeyMid = "ADMOB_CUSTOMIZE_MID_AD_UNIT_ID"
    private val customizeKeyMin = "ADMOB_CUSTOMIZE_MIN_AD_UNIT_ID"

    private val startKeyMaxFacebook = "FACEBOOK_START_MAX_PLACEMENT_ID"
    private val startKeyMax = "ADMOB_START_MAX_AD_UNIT_ID"
    private val startKeyMinFacebook = "FACEBOOK_START_MIN_PLACEMENT_ID"
    private val startKeyMid = "ADMOB_START_MID_AD_UNIT_ID"
    private val startKeyMin = "ADMOB_START_MIN_AD_UNIT_ID"


    /**
     * Only the top Facebook tier of each chain is loaded directly; every lower tier loads only
     * when the tier above it reports a failure, so at most one tier per chain is usually in
     * flight.
     */
    fun init() {

        customizeAdMaxFacebook.loadAd()
        customizeAdMaxFacebook.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {}
            // Dismissal reloads the top tier rather than this one, so the next ad attempt restarts
            // the waterfall from the preferred network.
            override fun onInterstitialDismissed(ad: Ad) {customizeAdMaxFacebook.loadAd()}
            // Failure moves down to the AdMob max tier, for example Facebook max fails, then AdMob
            // max is requested, and if that fails too the Facebook min tier is loaded next.
            override fun onError(ad: Ad, adError: AdError) { Log.d("My", "customizeAdMaxFacebook onError"); customizeAdMax.loadAd(ctx.getAdmobAdRequest())}
            override fun onAdLoaded(ad: Ad) {}
            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
        })

        customizeAdMax.adListener = object : com.google.android.gms.ads.AdListener(){
            override fun onAdClosed() {customizeAdMaxFacebook.loadAd()}
            // Failure of AdMob max falls back to the Facebook min tier, which then falls back to
            // AdMob mid on its own error.
            override fun onAdFailedToLoad(errorCode: Int) { Log.d("My", "customizeAdMax onAdFailedToLoad"); customizeAdMinFacebook.loadAd() }
        }

        customizeAdMinFacebook.setAdListener(object: InterstitialAdListener{
            override fun onInterstitialDisplayed(ad: Ad) {}
            override fun onInterstitialDismissed(ad: Ad) {customizeAdMaxFacebook.loadAd()}
            override fun onError(ad: Ad, adError: AdError) { Log.d("My", "customizeAdMinFacebook onError"); customizeAdMid.loadAd(ctx.getAdmobAdRequest())}
            override fun onAdLoaded(ad: Ad) {}
            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
        })

        customizeAdMid.adListener = object : com.google.android.gms.ads.AdListener(){
            override fun onAdClosed() {customizeAdMaxFacebook.loadAd()}
            override fun onAdFailedToLoad(errorCode: Int) { Log.d("My", "customizeAdMid onAdFailedToLoad"); customizeAdMin.loadAd(ctx.getAdmobAdRequest()) }
        }

        // The lowest tier has no failure handler, so a failure here ends the chain until some
        // shown ad is closed and the top tier reloads.
        customizeAdMin.adListener = object : com.google.android.gms.ads.AdListener(){
            override fun onAdClosed() {customizeAdMaxFacebook.loadAd()}
        }

        // The start chain repeats the customize chain's structure with its own five ad objects, so
        // the two screens never share a loaded ad.
        startAdMaxFacebook.loadAd()
        startAdMaxFacebook.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {}
            override fun onInterstitialDismissed(ad: Ad) {startAdMaxFacebook.loadAd()}
            override fun onError(ad: Ad, adError: AdError) { Log.d("My", "startAdMaxFacebook onError"); startAdMax.loadAd(ctx.getAdmobAdRequest())}
            override fun onAdLoaded(ad: Ad) {}
            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
        })

        startAdMax.adListener = object : com.google.android.gms.ads.AdListener(){
            override fun onAdClosed() {startAdMaxFacebook.loadAd()}
            override fun onAdFailedToLoad(errorCode: Int) { Log.d("My", "startAdMax onAdFailedToLoad"); startAdMinFacebook.loadAd() }
        }

        startAdMinFacebook.setAdListener(object: InterstitialAdListener{
            override fun onInterstitialDisplayed(ad: Ad) {}
            override fun onInterstitialDismissed(ad: Ad) {startAdMaxFacebook.loadAd()}
            override fun onError(ad: Ad, adError: AdError) { Log.d("My", "startAdMinFacebook onError"); startAdMid.loadAd(ctx.getAdmobAdRequest())}
            override fun onAdLoaded(ad: Ad) {}
            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
        })

        startAdMid.adListener = object : com.google.android.gms.ads.AdListener(){
            override fun onAdClosed() {startAdMaxFacebook.loadAd()}
            override fun onAdFailedToLoad(errorCode: Int) { Log.d("My", "startAdMid onAdFailedToLoad"); startAdMin.loadAd(ctx.getAdmobAdRequest()) }
        }

        startAdMin.adListener = object : com.google.android.gms.ads.AdListener(){
            override fun onAdClosed() {startAdMaxFacebook.loadAd()}
        }


    }

    /**
     * Builds a fresh request per load, reading the activity's isPersonalisedAds; when it is false
     * the AdMob adapter receives the extras bundle from getNonPersonalizedAdsBundle.
     */
    private fun MainActivity.getAdmobAdRequest(): AdRequest {
        return when{
            isPersonalisedAds ->
                AdRequest.Builder().build()
            else -> AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, getNonPersonalizedAdsBundle())
                .build()
        }
    }

    /**
     * Extras bundle carrying the npa flag set to "1", AdMob's setting for requesting
     * non-personalised ads.
     */
    fun getNonPersonalizedAdsBundle() = Bundle().apply { putString("npa", "1") }


    /**
     * Checks tiers in fixed priority order and shows the first loaded one; for example, with
     * Facebook max failed and AdMob max loaded, it shows customizeAdMax and returns true, and it
     * returns false when no tier is ready.
     */
    fun showCustomizeAd(): Boolean {
        when{
            customizeAdMaxFacebook.isAdLoaded -> { Log.d("My", "customizeAdMaxFacebook show"); customizeAdMaxFacebook.show(); return true }
            customizeAdMax.isLoaded -> { Log.d("My", "customizeAdMax show"); customizeAdMax.show(); return true }
            customizeAdMinFacebook.isAdLoaded -> { Log.d("My", "customizeAdMinFacebook show"); customizeAdMinFacebook.show(); return true }
            customizeAdMid.isLoaded -> { Log.d("My", "customizeAdMid show"); customizeAdMid.show(); return true }
            customizeAdMin.isLoaded -> { Log.d("My", "customizeAdMin show"); customizeAdMin.show(); return true }
        }
        return false
    }

    /**
     * Same priority scan over the start chain, returning whether any start ad was shown.
     */
    fun showStartAd(): Boolean {
        when{
            startAdMaxFacebook.isAdLoaded -> { Log.d("My", "startAdMaxFacebook show"); startAdMaxFacebook.show(); return true }
            startAdMax.isLoaded -> { Log.d("My", "startAdMax show"); startAdMax.show(); return true }
            startAdMinFacebook.isAdLoaded -> { Log.d("My", "startAdMinFacebook show"); startAdMinFacebook.show(); return true }
            startAdMid.isLoaded -> { Log.d("My", "startAdMid show"); startAdMid.show(); return true }
            startAdMin.isLoaded -> { Log.d("My", "startAdMin show"); startAdMin.show(); return true }
        }
        return false
    }
}
