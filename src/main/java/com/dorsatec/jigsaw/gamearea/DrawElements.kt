package com.dorsatec.jigsaw.gamearea

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.dorsatec.jigsaw.Param
import com.dorsatec.jigsaw.Puzzle

/**
 * Draws the board, the faint picture on it while help is shown, and the pieces. Holds the game's
 * geometry in game-area pixels (the game area fills the window at 0,0).
 */
class DrawElements(context: Context, private val param: Param) {
    val board = board(context)
    val cell = board.width() / param.puzzleSize
    val margin = cell / 4

    /**
     * Where a scattered piece's top-left may lie: its cell and tabs below the board, on the screen
     * and above the banner.
     */
    val scatterArea = context.resources.displayMetrics.let {
        RectF(margin, board.bottom + margin, it.widthPixels - cell - margin,
                it.heightPixels - BANNER * it.density - cell - margin)
    }

    private val boardPaint = Paint().apply { color = Color.argb(60, 255, 255, 255) }
    private val framePaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * context.resources.displayMetrics.density
    }
    private val helpPaint = Paint(Paint.FILTER_BITMAP_FLAG).apply { alpha = 70 }
    private val piecePaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val pieceRect = RectF()

    fun placeX(column: Float) = board.left + column * cell

    fun placeY(row: Float) = board.top + row * cell

    fun draw(canvas: Canvas, list: List<Puzzle>, isShowHelp: Boolean) {
        canvas.drawRect(board, boardPaint)
        canvas.drawRect(board, framePaint)
        if (isShowHelp) canvas.drawBitmap(param.bitmap, null, board, helpPaint)
        for (puzzle in list) {
            canvas.save()
            canvas.rotate(puzzle.rotation.toFloat(), puzzle.x + cell / 2, puzzle.y + cell / 2)
            pieceRect.set(puzzle.x - margin, puzzle.y - margin, puzzle.x + cell + margin, puzzle.y + cell + margin)
            canvas.drawBitmap(puzzle.bitmap, null, pieceRect, piecePaint)
            canvas.restore()
        }
    }

    companion object {
        private const val BUTTONS = 48
        private const val BANNER = 50

        /**
         * The board square, from the window's size: centred across, below the 48dp button row
         * with room for the top pieces' tabs, and at most half of the height between the buttons
         * and the 50dp banner, so the scattered pieces fit below it.
         */
        fun board(context: Context): RectF {
            val metrics = context.resources.displayMetrics
            val free = metrics.heightPixels - (BUTTONS + BANNER) * metrics.density
            val side = minOf(metrics.widthPixels * 0.9f, free * 0.5f)
            val left = (metrics.widthPixels - side) / 2
            val top = BUTTONS * metrics.density + side / 8
            return RectF(left, top, left + side, top + side)
        }
    }
}
