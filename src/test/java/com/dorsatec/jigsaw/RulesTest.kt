/*
 * Tests game rules on the classes directly, without an activity: piece cutting, snapping, turning,
 * the lock, wins, saving and loading, the photo crop view and save keys. game() builds a 2×2
 * Management whose listener counts wins, and move feeds a down, move and up straight into onTouch.
 * Here a new game's pieces lie on their own places but are not yet marked in place.
 */
package com.dorsatec.jigsaw

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import com.dorsatec.jigsaw.createlist.CreateList
import com.dorsatec.jigsaw.gamearea.DrawElements
import com.dorsatec.jigsaw.gamearea.Management
import com.dorsatec.jigsaw.gamearea.OnWinnerListener
import com.dorsatec.jigsaw.managers.SavedGamesManager
import com.dorsatec.jigsaw.managers.SoundManager
import com.dorsatec.jigsaw.util.LoadGameUtil
import com.dorsatec.jigsaw.util.SaveGameUtil
import com.dorsatec.jigsaw.views.Flag
import com.dorsatec.jigsaw.views.PhotoRectangle
import com.dorsatec.jigsaw.views.PhotoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * param is shared by every game in a test, so the photoPuzzle changes below affect them all.
     */
    private val param = Param(context).apply { puzzleSize = 2 }
    private val soundManager = SoundManager(context)
    private val savedGamesManager = SavedGamesManager(context)
    private var wins = 0

    private fun game(isRotate: Boolean = false) = Management(param, CreateList.create(context, param, false),
            DrawElements(context, param), soundManager, isRotate).apply {
        setListener(object : OnWinnerListener {
            override fun onWin() { wins++ }
        })
    }

    /** Drags a piece by (dx, dy) from the middle of its cell. */
    private fun Management.move(piece: Puzzle, dx: Float, dy: Float) {
        val middle = drawElements.cell / 2
        swipe(piece.x + middle, piece.y + middle, piece.x + middle + dx, piece.y + middle + dy, ::onTouch)
    }

    @Test
    fun cutPiecesFitTheirNeighbours() {
        val picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val pieces = CutBitmap(3, 2, 40f, picture).bitmapArrayList
        assertEquals(6, pieces.size)
        fun opaque(i: Int, x: Int, y: Int): Boolean {
            // Maps a picture point into piece i's bitmap, which the test takes as 60 pixels square
            // with its cell 10 pixels in from each side. For piece 4 (column 1, row 1), the point
            // (45, 50) becomes (15, 20).
            val px = x - i % 3 * 40 + 10
            val py = y - i / 3 * 40 + 10
            return px in 0 until 60 && py in 0 until 60 && Color.alpha(pieces[i].getPixel(px, py)) != 0
        }
        // Each pixel of the picture lies in exactly one piece, and no piece reaches past the picture.
        for (y in -10 until 90) for (x in -10 until 130)
            assertEquals(if (x in 0 until 120 && y in 0 until 80) 1 else 0, pieces.indices.count { opaque(it, x, y) })
        // Tabs: some pieces hold pixels of their neighbours' cells.
        assertTrue(pieces.indices.any { i -> (0 until 80).any { y -> (0 until 120).any { x -> opaque(i, x, y) && (x / 40 != i % 3 || y / 40 != i / 3) } } })
    }

    @Test
    fun dropSnapsOnlyNearItsPlaceAndUpright() {
        val management = game()
        val piece = management.list[0]
        val cell = management.drawElements.cell
        // Net offsets from the start: two cells to the right stays out, and a third of a cell to
        // the right still does not snap.
        management.move(piece, 2 * cell, 0f)
        assertFalse(piece.isInPlace)
        management.move(piece, -2 * cell + cell / 3, 0f)
        assertFalse(piece.isInPlace)
        // The net offset is now a fifth of a cell right and up, close enough to snap, and the
        // piece is set exactly onto its place.
        management.move(piece, -cell / 3 + cell / 5, -cell / 5)
        assertTrue(piece.isInPlace)
        assertEquals(management.drawElements.placeX(piece.column.toFloat()), piece.x)
        assertEquals(management.drawElements.placeY(piece.row.toFloat()), piece.y)
        assertTrue(shadowOf(soundManager.soundPool).wasResourcePlayed(R.raw.snap))

        // A piece turned by 90 degrees does not snap, even when moved back to where it started.
        val turned = management.list[1].apply { rotation = 90 }
        management.move(turned, 2 * cell, 0f)
        management.move(turned, -2 * cell, 0f)
        assertFalse(turned.isInPlace)
    }

    @Test
    fun tapTurnsOnlyWithRotation() {
        var management = game()
        management.list[0].rotation = 90
        // A tap without rotation leaves the rotation at 90; the touched piece is expected at the
        // end of the list.
        management.move(management.list[0], 0f, 0f)
        assertEquals(90, management.list.last().rotation)
        management = game(isRotate = true)
        val piece = management.list[0].apply { rotation = 270 }
        // With rotation on, a tap adds 90 degrees, so 270 wraps to 0.
        management.move(piece, 0f, 0f)
        assertEquals(0, piece.rotation)
        // Turned upright on its own place, it snaps there.
        assertTrue(piece.isInPlace)
        management.setLockScreen(false)
        // Unlocked, a placed piece can be tapped: it turns to 90 and leaves its place.
        management.move(piece, 0f, 0f)
        assertEquals(90, piece.rotation)
        assertFalse(piece.isInPlace)
    }

    @Test
    fun lockKeepsPlacedPiecesAndWinComesOnce() {
        val management = game()
        val cell = management.drawElements.cell
        // Iterates over a copy, since touching a piece moves it within the list.
        for (piece in management.list.toList()) {
            management.move(piece, 0f, 2 * cell)
            management.move(piece, 0f, -2 * cell)
        }
        assertEquals(1, wins)
        val piece = management.list.last()
        management.move(piece, 0f, 2 * cell)
        assertTrue(piece.isInPlace)
        management.setLockScreen(false)
        management.move(piece, 0f, 2 * cell)
        assertFalse(piece.isInPlace)
        management.move(piece, 0f, -2 * cell)
        assertEquals(2, wins)
        management.move(piece, 0f, 0f)
        // A tap that changes nothing brings no further win.
        assertEquals(2, wins)
    }

    @Test
    fun savedGameRestoresAndCountsPercent() {
        val management = game(isRotate = true)
        val key = param.getKey()
        // checkList is true for the fresh list and false after one piece is placed and a piece is
        // turned.
        assertTrue(SaveGameUtil.checkList(management.list))
        assertEquals("", savedGamesManager.getPercent(key))
        val cell = management.drawElements.cell
        management.list[0].let { management.move(it, cell, 3 * cell); management.move(it, -cell, -3 * cell) }
        management.list[0].rotation = 180
        assertFalse(SaveGameUtil.checkList(management.list))
        SaveGameUtil.saveList(context, key, management.list, savedGamesManager)
        // One of four pieces placed gives 25%; with nothing saved, the percent is empty.
        assertEquals("25%", savedGamesManager.getPercent(key))
        val saved = management.list.associate { (it.column to it.row) to listOf(it.x, it.y, it.rotation, it.isInPlace) }

        SaveGameUtil.restartGame(context, management, 0, savedGamesManager)
        idle(1)
        assertEquals("", savedGamesManager.getPercent(key))
        assertTrue(SaveGameUtil.checkList(management.list))
        // Saved in reversed order, so the restore below must match pieces by column and row, not
        // by list position.
        SaveGameUtil.saveList(context, key, management.list.reversed(), savedGamesManager)
        val scattered = management.list.associate { (it.column to it.row) to listOf(it.x, it.y, it.rotation, it.isInPlace) }
        management.list.clear()
        management.list.addAll(game().list)

        // A photo puzzle takes no saved game, a built-in picture takes its own.
        param.photoPuzzle = true
        LoadGameUtil.moveToStartPositions(context, management, savedGamesManager, 0)
        idle(1)
        // Scattered here means no piece is in place and each lies below the board's bottom edge.
        assertTrue(management.list.none { it.isInPlace } && management.list.all { it.y > management.drawElements.board.bottom })
        param.photoPuzzle = false
        LoadGameUtil.moveToStartPositions(context, management, savedGamesManager, 0)
        idle(1)
        // saved and scattered differ, so matching scattered shows that the second save was read,
        // not the first.
        assertNotEquals(saved, scattered)
        for (piece in management.list) {
            val expected = scattered.getValue(piece.column to piece.row)
            assertEquals(expected[0] as Float, piece.x, 0.01f)
            assertEquals(expected[1] as Float, piece.y, 0.01f)
            assertEquals(expected.drop(2), listOf(piece.rotation, piece.isInPlace))
        }
    }

    @Test
    fun photoViewChoosesSquareAlongLongerSide() {
        val view = PhotoView(context, null)
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        assertEquals(300, view.measuredHeight)
        fun drag(from: Float, to: Float, vertical: Boolean) = if (vertical) swipe(150f, from, 150f, to) { view.dispatchTouchEvent(it) }
        else swipe(from, 150f, to, 150f) { view.dispatchTouchEvent(it) }
        view.setBitmap(Bitmap.createBitmap(512, 1024, Bitmap.Config.ARGB_8888))
        // A 512×1024 picture is taller than wide, so the square slides vertically, and scale
        // 300/512 fits its width to the view.
        assertEquals(PhotoRectangle(Flag.VERTICAL, 0f, 0f, 300f / 512), view.photoRectangle)
        // Dragging up by 100 moves the square down by 100.
        drag(250f, 150f, true)
        assertEquals(100f, view.photoRectangle.dy, 0.01f)
        drag(290f, -900f, true)
        // The scaled height is 1024 × 300 / 512 = 600, so dy stops at 600 − 300 = 300.
        assertEquals(300f, view.photoRectangle.dy, 0.01f)
        drag(0f, 900f, true)
        assertEquals(0f, view.photoRectangle.dy, 0.01f)
        view.setBitmap(Bitmap.createBitmap(768, 512, Bitmap.Config.ARGB_8888))
        drag(200f, 150f, false)
        // The scaled width is 768 × 300 / 512 = 450; dragging left by 50 gives dx 50, within the
        // range 0 to 150.
        assertEquals(PhotoRectangle(Flag.HORIZONTAL, 50f, 0f, 300f / 512), view.photoRectangle)
    }

    @Test
    fun keyTellsPicturesAndSizesApart() {
        assertEquals(getKey(param.pictureNumber, 2), param.getKey())
        // Both pairs would give "112" if number and size were simply joined as digits.
        assertNotEquals(getKey(1, 12), getKey(11, 2))
        assertNotEquals(getKey(3, 4), getKey(4, 3))
    }
}
