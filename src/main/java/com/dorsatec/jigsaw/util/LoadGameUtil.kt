package com.dorsatec.jigsaw.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import com.dorsatec.jigsaw.gamearea.Management
import com.dorsatec.jigsaw.getKey
import com.dorsatec.jigsaw.managers.SavedGamesManager
import java.util.Random

object LoadGameUtil {
    private const val DURATION = 700L

    /**
     * Sends each piece to its place and turn in the saved game of a built-in picture, or, where
     * none is saved, scatters it at random below the board (not in place, turn kept). The pieces
     * move there from where they lie in an animation that starts after startOffset ms; touches
     * are ignored until it ends.
     */
    fun moveToStartPositions(context: Context, management: Management, savedGamesManager: SavedGamesManager, startOffset: Long) {
        val game = if (management.param.photoPuzzle) null else savedGamesManager.getGame(management.param.getKey())
        // Saved entries by column,row: column, row, x and y in board sides from the board's
        // top-left, rotation, 1 where in place (see SaveGameUtil.saveList).
        val saved = game?.split(";")?.map { it.split(",") }?.associateBy { it[0].toInt() to it[1].toInt() }
        val drawElements = management.drawElements
        val board = drawElements.board
        val area = drawElements.scatterArea
        val random = Random()
        val pieces = management.list.toList()
        val endX = FloatArray(pieces.size)
        val endY = FloatArray(pieces.size)
        pieces.forEachIndexed { i, puzzle ->
            val entry = saved?.get(puzzle.column to puzzle.row)
            puzzle.isInPlace = entry != null && entry[5] == "1"
            if (entry != null) puzzle.rotation = entry[4].toInt()
            when {
                puzzle.isInPlace -> {
                    endX[i] = drawElements.placeX(puzzle.column.toFloat())
                    endY[i] = drawElements.placeY(puzzle.row.toFloat())
                }
                entry != null -> {
                    endX[i] = board.left + entry[2].toFloat() * board.width()
                    endY[i] = board.top + entry[3].toFloat() * board.height()
                }
                else -> {
                    endX[i] = area.left + random.nextFloat() * area.width()
                    endY[i] = area.top + random.nextFloat() * area.height()
                }
            }
        }
        val startX = pieces.map { it.x }
        val startY = pieces.map { it.y }
        management.isAnimating = true
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = DURATION
            startDelay = startOffset
            addUpdateListener {
                val f = it.animatedValue as Float
                pieces.forEachIndexed { i, puzzle ->
                    puzzle.x = startX[i] + (endX[i] - startX[i]) * f
                    puzzle.y = startY[i] + (endY[i] - startY[i]) * f
                }
                management.invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    pieces.forEachIndexed { i, puzzle ->
                        puzzle.x = endX[i]
                        puzzle.y = endY[i]
                    }
                    management.isAnimating = false
                    management.invalidate()
                }
            })
            start()
        }
    }
}
