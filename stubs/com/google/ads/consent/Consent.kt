// Stand-in for the Google consent SDK: no consent server here; the status is the one last chosen in its plain dialog form.
package com.google.ads.consent

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import java.net.URL

private const val STATUS_KEY = "consent_status"

private fun readStatus(context: Context): ConsentStatus = ConsentStatus.valueOf(
        PreferenceManager.getDefaultSharedPreferences(context).getString(STATUS_KEY, null) ?: ConsentStatus.UNKNOWN.name)

private fun writeStatus(context: Context, status: ConsentStatus) =
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(STATUS_KEY, status.name).apply()

enum class ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus)

    fun onFailedToUpdateConsentInfo(errorDescription: String)
}

abstract class ConsentFormListener {
    open fun onConsentFormLoaded() {}

    open fun onConsentFormOpened() {}

    open fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {}

    open fun onConsentFormError(errorDescription: String?) {}
}

class ConsentInformation private constructor(private val context: Context) {

    /**
     * No location service here, so the location is always unknown.
     */
    val isRequestLocationInEeaOrUnknown = true

    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        Handler(Looper.getMainLooper()).post { listener.onConsentInfoUpdated(readStatus(context)) }
    }

    companion object {
        fun getInstance(context: Context) = ConsentInformation(context.applicationContext)
    }
}

class ConsentForm private constructor(private val context: Context, private val listener: ConsentFormListener?,
                                      private val options: List<ConsentStatus>) {

    /**
     * Reports the form as loaded on the next main-loop turn without fetching anything, and never
     * calls onConsentFormError. The real SDK loads its form as web content and reports failures
     * through that callback.
     */
    fun load() {
        Handler(Looper.getMainLooper()).post { listener?.onConsentFormLoaded() }
    }

    fun show() {
        val labels = options.map { if (it == ConsentStatus.PERSONALIZED) "Personalized ads" else "Non-personalized ads" }
        AlertDialog.Builder(context)
                .setTitle("Ads consent")
                .setItems(labels.toTypedArray()) { _, which ->
                    writeStatus(context, options[which])
                    listener?.onConsentFormClosed(options[which], false)
                }
                .setOnCancelListener { listener?.onConsentFormClosed(ConsentStatus.UNKNOWN, false) }
                .show()
        listener?.onConsentFormOpened()
    }

    /**
     * privacyUrl is dropped here; the real SDK's consent form shows a link to that privacy policy.
     */
    class Builder(private val context: Context, privacyUrl: URL?) {
        private var listener: ConsentFormListener? = null
        private val options = ArrayList<ConsentStatus>()

        fun withListener(listener: ConsentFormListener) = apply { this.listener = listener }

        fun withPersonalizedAdsOption() = apply { options.add(ConsentStatus.PERSONALIZED) }

        fun withNonPersonalizedAdsOption() = apply { options.add(ConsentStatus.NON_PERSONALIZED) }

        fun build() = ConsentForm(context, listener, options)
    }
}
