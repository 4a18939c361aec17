/*
 * Turns touches into play on a private copy of the pieces. A down picks the topmost piece under
 * the finger, moves drag it, and an up drops it, snapping it into place when it is close and
 * unturned and reporting a win once all pieces are placed. isAnimating and lockScreen gate which
 * touches count.
 */
package com.dorsatec.jigsaw.gamearea

import android.view.MotionEvent
import com.dorsatec.jigsaw.Param
import com.dorsatec.jigsaw.Puzzle
import com.dorsatec.jigsaw.managers.Sound
import com.dorsatec.jigsaw.managers.SoundManager
import kotlin.math.abs

/**
 * The rules of play. The last piece of list is drawn on top; a picked piece moves to the end.
 */
class Management(val param: Param, list: List<Puzzle>, val drawElements: DrawElements,
                 private val soundManager: SoundManager, val isRotate: Boolean) {
    val list: MutableList<Puzzle> = list.toMutableList()

    private var lockScreen = true
    private var showHelp = false
    private var listener: OnWinnerListener? = null
    private var picked: Puzzle? = null
    private var downX = 0f
    private var downY = 0f
    private var pickedX = 0f
    private var pickedY = 0f

    /**
     * While on, a piece that sits in its place can't be picked up.
     */
    val isLockScreen get() = lockScreen
    val isShowHelp get() = showHelp

    /**
     * True while the pieces move to their start positions; touches are ignored then.
     */
    var isAnimating = false

    /**
     * Redraws the game; GameArea sets it.
     */
    var invalidate: () -> Unit = {}

    fun setLockScreen(on: Boolean) {
        lockScreen = on
    }

    fun setShowHelp(on: Boolean) {
        showHelp = on
        invalidate()
    }

    fun setListener(listener: OnWinnerListener) {
        this.listener = listener
    }

    fun onTouch(event: MotionEvent) {
        if (isAnimating) return
        val cell = drawElements.cell
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The hit test uses only the cell square, not the tabs; a turn is about the cell
                // centre, so this square is the same at any rotation.
                picked = list.lastOrNull {
                    !(lockScreen && it.isInPlace) && event.x in it.x..it.x + cell && event.y in it.y..it.y + cell
                }?.also {
                    list.remove(it)
                    list.add(it)
                    downX = event.x
                    downY = event.y
                    pickedX = it.x
                    pickedY = it.y
                }
            }
            MotionEvent.ACTION_MOVE -> picked?.apply {
                // The piece moves by the finger's offset since the down, so it keeps its grip
                // point instead of jumping to the finger.
                x = pickedX + event.x - downX
                y = pickedY + event.y - downY
            }
            MotionEvent.ACTION_UP -> picked?.let { drop(it, event) }
        }
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) picked = null
    }

    private fun drop(puzzle: Puzzle, event: MotionEvent) {
        val cell = drawElements.cell
        // A move of under an eighth of a cell counts as a tap that turns the piece: with cell 80,
        // moving 9 px across and 3 px down turns it by 90 degrees.
        if (isRotate && abs(event.x - downX) < cell / 8 && abs(event.y - downY) < cell / 8)
            puzzle.rotation = (puzzle.rotation + 90) % 360
        val wasInPlace = puzzle.isInPlace
        val placeX = drawElements.placeX(puzzle.column.toFloat())
        val placeY = drawElements.placeY(puzzle.row.toFloat())
        // With cell 80, a drop 20 px off on each axis snaps and 21 px does not; dropping a placed
        // piece elsewhere clears isInPlace.
        puzzle.isInPlace = puzzle.rotation == 0 && abs(puzzle.x - placeX) <= cell / 4 && abs(puzzle.y - placeY) <= cell / 4
        if (puzzle.isInPlace) {
            puzzle.x = placeX
            puzzle.y = placeY
            soundManager.playSound(Sound.SNAP)
            // wasInPlace keeps a re-dropped placed piece from reporting the win again.
            if (!wasInPlace && list.all { it.isInPlace }) listener?.onWin()
        }
    }
}
