/*
 * Drives whole games through MainActivity on a 2×2 puzzle of picture 0, using the shared helpers
 * start, playPicture, placeOne and placeAll. It checks what a player sees: pieces, buttons,
 * dialogs found by fragment tag, sounds and saved progress. Each test begins from a fresh
 * activity. idle, or idle with a number of seconds, runs the main looper so that posted and
 * delayed work finishes before the checks.
 */
package com.dorsatec.jigsaw

import android.net.Uri
import android.os.Environment
import android.widget.ImageButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameTest {
    @Test
    fun playToTheEnd() {
        val activity = start()
        val management = activity.playPicture()
        // The default size of playPicture is 2, so the grid is 2×2 with four pieces, and all of
        // them start below the board's bottom edge.
        assertEquals(4, management.list.size)
        val board = management.drawElements.board
        for (piece in management.list)
            assertTrue(!piece.isInPlace && piece.y >= board.bottom)
        activity.placeOne(management)
        assertEquals(1, management.list.count { it.isInPlace })
        // placeOne drops a few pixels off the exact spot, so this equality shows that a placed
        // piece is set exactly onto its place.
        assertTrue(management.list.filter { it.isInPlace }.all {
            it.x == management.drawElements.placeX(it.column.toFloat()) && it.y == management.drawElements.placeY(it.row.toFloat())
        })
        assertEquals(null, activity.screen("DialogWinner"))
        activity.placeAll(management)
        assertNotNull(activity.screen("DialogWinner"))
        // The shadow of the SoundPool records which sound resources were played.
        assertTrue(shadowOf(activity.soundManager.soundPool).wasResourcePlayed(R.raw.win))
    }

    @Test
    fun lockAndHelpToggle() {
        val activity = start()
        val management = activity.playPicture()
        val lock = activity.view<ImageButton>(R.id.buttonLock)
        val tip = activity.view<ImageButton>(R.id.buttonShow)
        // The lock starts on and the help off; each click toggles one flag and swaps that button's
        // drawable.
        assertTrue(management.isLockScreen)
        click(lock)
        assertFalse(management.isLockScreen)
        assertEquals(R.drawable.game_button_lock_off, shadowOf(lock.background).createdFromResId)
        assertFalse(management.isShowHelp)
        click(tip)
        assertTrue(management.isShowHelp)
        assertEquals(R.drawable.game_button_tip_on, shadowOf(tip.background).createdFromResId)
        click(lock)
        click(tip)
        assertTrue(management.isLockScreen && !management.isShowHelp)
        assertEquals(R.drawable.game_button_lock_on, shadowOf(lock.background).createdFromResId)
        assertEquals(R.drawable.game_button_tip_off, shadowOf(tip.background).createdFromResId)
    }

    @Test
    fun saveAndResume() {
        val activity = start()
        var management = activity.playPicture()
        activity.placeOne(management)
        // Pieces are matched by (column, row) because their order in the list need not survive a
        // save and load.
        val before = management.list.associate { (it.column to it.row) to Triple(it.x, it.y, it.isInPlace) }
        activity.onBackPressed()
        idle()
        // Back saves the game: one of four pieces placed shows as 25% on the customize menu.
        assertEquals("25%", activity.screen("CustomizeMenu")!!.findViewById<TextView>(R.id.textViewPercent).text)
        management = activity.play()
        for (piece in management.list) {
            val (x, y, inPlace) = before.getValue(piece.column to piece.row)
            // Restored positions may differ slightly from the saved ones, hence the 0.5 pixel
            // tolerance.
            assertEquals(x, piece.x, 0.5f)
            assertEquals(y, piece.y, 0.5f)
            assertEquals(inPlace, piece.isInPlace)
        }
        // With the lock off the placed piece comes out again, and a game with none in place is dropped.
        click(activity.view(R.id.buttonLock))
        val placed = management.list.first { it.isInPlace }
        val cell = management.drawElements.cell
        // The drag starts at the piece's middle and ends two and a half cells lower, well away
        // from its place.
        drag(activity.view(R.id.gameArea), placed.x + cell / 2, placed.y + cell / 2, placed.x + cell / 2, placed.y + 3 * cell)
        activity.onBackPressed()
        idle()
        assertEquals("", activity.screen("CustomizeMenu")!!.findViewById<TextView>(R.id.textViewPercent).text)
        assertEquals(null, activity.savedGamesManager.getGame(activity.param.getKey()))
    }

    @Test
    fun restartAsksThenScatters() {
        val activity = start()
        var management = activity.playPicture()
        activity.placeOne(management)
        activity.onBackPressed()
        idle()
        management = activity.play()
        click(activity.view(R.id.buttonRestart))
        // No closes the dialog and leaves the resumed game as it was.
        click(activity.screen("DialogRestartGame")!!.findViewById(R.id.buttonNo))
        assertEquals(null, activity.screen("DialogRestartGame"))
        assertEquals(1, management.list.count { it.isInPlace })
        click(activity.view(R.id.buttonRestart))
        click(activity.screen("DialogRestartGame")!!.findViewById(R.id.buttonRestart))
        // Two seconds of looper time let the scattering finish before the pieces are checked.
        idle(2)
        assertEquals(null, activity.screen("DialogRestartGame"))
        assertTrue(management.list.none { it.isInPlace } && management.list.all { it.y >= management.drawElements.board.bottom })
        assertEquals(null, activity.savedGamesManager.getGame(activity.param.getKey()))
    }

    @Test
    fun winnerSavesPictureAndSecondWinAsksRating() {
        // Storage is granted before start, so saving the picture is allowed.
        grantStorage()
        val activity = start()
        val management = activity.playPicture()
        activity.placeAll(management)
        click(activity.screen("DialogWinner")!!.findViewById(R.id.buttonSave))
        // The saved picture appears as a .jpeg file at the top of external storage.
        assertTrue(Environment.getExternalStorageDirectory().listFiles()!!.any { it.name.endsWith(".jpeg") })
        // The rating dialog stays away on the first win and appears only on the second win below.
        assertEquals(null, activity.screen("DialogRate"))
        click(activity.screen("DialogWinner")!!.findViewById(R.id.buttonExit))
        click(activity.view(R.id.buttonRestart))
        click(activity.screen("DialogRestartGame")!!.findViewById(R.id.buttonRestart))
        idle(2)
        // The test relies on the restart reusing the same Management object, so the earlier
        // reference still holds the pieces.
        activity.placeAll(management)
        assertNotNull(activity.screen("DialogWinner"))
        click(activity.screen("DialogRate")!!.findViewById(R.id.buttonRate))
        assertEquals(Uri.parse("market://details?id=com.dorsatec.jigsaw"), shadowOf(activity).nextStartedActivity.data)
    }
}
