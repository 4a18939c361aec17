/*
 * Checks the menus of MainActivity: the sound switch and the chosen background survive a new
 * start. Picking a picture opens the customize menu with its size and rotation controls. The
 * settings dialog opens from both the main menu and a game. The back button closes a dialog, then
 * steps back screen by screen to the main menu, and only then finishes the activity.
 */
package com.dorsatec.jigsaw

import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    @Test
    fun soundTurnsOffAndOnAndOutlivesRestart() {
        var activity = start()
        click(activity.view(R.id.buttonSound))
        assertFalse(activity.soundManager.soundVolume)
        assertEquals(R.drawable.button_sound_off, shadowOf(activity.view<ImageButton>(R.id.buttonSound).background).createdFromResId)
        // A second start() builds a new activity, so the off state must come from what the first
        // one stored.
        activity = start()
        val button = activity.view<ImageButton>(R.id.buttonSound)
        assertEquals(R.drawable.button_sound_off, shadowOf(button.background).createdFromResId)
        click(button)
        assertTrue(activity.soundManager.soundVolume)
        assertEquals(R.drawable.button_sound_on, shadowOf(button.background).createdFromResId)
    }

    @Test
    fun choosePictureThenSizeAndRotation() {
        val activity = start()
        clickItem(activity.view(R.id.recyclerViewGrid), 5)
        assertNotNull(activity.screen("CustomizeMenu"))
        assertEquals(5, activity.param.pictureNumber)
        // Seek bar progress is the size minus two, the same mapping playPicture uses: progress 3
        // gives 5x5.
        activity.view<SeekBar>(R.id.seekBar).progress = 3
        assertEquals("5x5", activity.view<TextView>(R.id.textViewSize).text)
        assertEquals(5, activity.param.puzzleSize)
        click(activity.view<Switch>(R.id.switchRotate))
        assertTrue(activity.isRotatePuzzle)
    }

    @Test
    fun settingsFromMenuAndGame() {
        var activity = start()
        click(activity.view(R.id.buttonSettings))
        val settings = activity.screen("DialogSettings")!!
        // Item 4 of the background list is expected to become big_background_4 on the main layout.
        clickItem(settings.findViewById<RecyclerView>(R.id.backRecyclerView), 4)
        assertEquals(R.drawable.big_background_4, shadowOf(activity.view<FrameLayout>(R.id.mainLayout).background).createdFromResId)
        click(settings.findViewById<ImageView>(R.id.imageViewStars))
        assertEquals(Uri.parse("market://details?id=com.dorsatec.jigsaw"), shadowOf(activity).nextStartedActivity.data)
        val consentForm = ShadowAlertDialog.getLatestAlertDialog()
        click(settings.findViewById<Button>(R.id.buttonConsent))
        // A new AlertDialog, not the one from start, shows that the consent form was opened again.
        assertNotSame(consentForm, ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        click(settings.findViewById(R.id.buttonExit))
        assertEquals(null, activity.screen("DialogSettings"))

        activity = start()
        assertEquals(R.drawable.big_background_4, shadowOf(activity.view<FrameLayout>(R.id.mainLayout).background).createdFromResId)
        // Settings must also open from the game screen, not only from the main menu.
        activity.playPicture()
        click(activity.view(R.id.buttonSettings))
        assertNotNull(activity.screen("DialogSettings"))
    }

    @Test
    fun backClosesDialogThenScreensThenApp() {
        val activity = start()
        click(activity.view(R.id.buttonSettings))
        activity.onBackPressed()
        idle()
        assertEquals(null, activity.screen("DialogSettings"))
        activity.playPicture()
        activity.onBackPressed()
        idle()
        assertNotNull(activity.screen("CustomizeMenu"))
        activity.onBackPressed()
        idle()
        assertNotNull(activity.screen("MainMenu"))
        // Backing out of the photo menu also lands on the main menu.
        click(activity.view(R.id.buttonYourPhoto))
        assertNotNull(activity.screen("PhotoMenu"))
        activity.onBackPressed()
        idle()
        assertNotNull(activity.screen("MainMenu"))
        assertFalse(activity.isFinishing)
        // Only back on the main menu, with no dialog open, finishes the activity; no idle is
        // needed, since finishing sets isFinishing at once.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
