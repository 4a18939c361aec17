/*
 * Checks the ads consent flow on a fresh app: ad code logs nothing under the "My" tag until the
 * consent dialog is answered. The answer turns personalised ads off, and opening a picture then
 * shows no ad cover. A second start reuses the stored answer without showing a new dialog.
 */
package com.dorsatec.jigsaw

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    private fun adLogs() = ShadowLog.getLogsForTag("My").map { it.msg }

    @Test
    fun consentAnswerSetsAdsAndNoAdShows() {
        var activity = start()
        assertTrue(adLogs().isEmpty())
        val form = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(form.isShowing)
        // Item 1 of the dialog is the choice this test expects to turn personalised ads off; idle
        // then runs the work posted to the main looper.
        shadowOf(form).clickOnItem(1)
        idle()
        assertFalse(activity.isPersonalisedAds)
        // AdManager.init ran, and with every load failing its chains went to their last level.
        assertTrue(adLogs().containsAll(listOf("customizeAdMid onAdFailedToLoad", "startAdMid onAdFailedToLoad")))
        clickItem(activity.view(R.id.recyclerViewGrid), 0)
        assertFalse(activity.isShowBlackScreen)
        assertEquals(Color.TRANSPARENT, (activity.view<ImageView>(R.id.imageViewBeforeAds).background as ColorDrawable).color)

        // The answer is kept: the next start asks no more and uses it.
        ShadowLog.clear()
        activity = start()
        // The latest dialog is still the first start's form, so this start showed none.
        assertEquals(form, ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(activity.isPersonalisedAds)
        assertTrue(adLogs().contains("customizeAdMaxFacebook onError"))
    }
}
