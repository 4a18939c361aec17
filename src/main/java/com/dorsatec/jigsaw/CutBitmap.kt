package com.dorsatec.jigsaw

import android.graphics.Bitmap

/**
 * Scales the picture to columns × rows cells of pieceSize and cuts it, row by row, into jigsaw
 * pieces. Each piece bitmap is its cell plus a margin of pieceSize / 4 on every side for the tabs.
 * Every inner edge has a round tab on one piece and the matching blank on its neighbour: a piece
 * whose column + row is even has its tabs left and right, the others up and down. A pixel of the
 * picture belongs to exactly one piece (see owner), so the pieces fit exactly.
 */
class CutBitmap(private val columns: Int, private val rows: Int, pieceSize: Float, bitmap: Bitmap) {
    private val cell = pieceSize.toInt().coerceAtLeast(1)
    private val margin = cell / 4
    private val radius = margin * 0.6f
    val bitmapArrayList = ArrayList<Bitmap>()

    init {
        val width = columns * cell
        val height = rows * cell
        val picture = IntArray(width * height)
        Bitmap.createScaledBitmap(bitmap, width, height, true).getPixels(picture, 0, width, 0, 0, width, height)
        val side = cell + 2 * margin
        for (row in 0 until rows) for (column in 0 until columns) {
            val pixels = IntArray(side * side)
            for (j in 0 until side) for (i in 0 until side) {
                val x = column * cell - margin + i
                val y = row * cell - margin + j
                if (x in 0 until width && y in 0 until height && owner(x, y) == row * columns + column)
                    pixels[j * side + i] = picture[y * width + x]
            }
            val piece = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
            piece.setPixels(pixels, 0, side, 0, 0, side, side)
            bitmapArrayList.add(piece)
        }
    }

    /**
     * The index of the piece that holds pixel (x, y): the pixel's own cell, unless a neighbour's
     * tab reaches over the shared edge and covers it.
     */
    private fun owner(x: Int, y: Int): Int {
        val column = x / cell
        val row = y / cell
        for ((dc, dr) in SIDES) {
            val c = column + dc
            val r = row + dr
            if (c !in 0 until columns || r !in 0 until rows || !hasTab(c, r, upDown = dc == 0)) continue
            // The tab is a circle whose centre lies 0.4 margin past the shared edge's midpoint,
            // into this cell, so it reaches at most a margin beyond the edge.
            val centreX = cell * (column + 0.5f + dc * 0.5f) - dc * 0.4f * margin
            val centreY = cell * (row + 0.5f + dr * 0.5f) - dr * 0.4f * margin
            val dx = x + 0.5f - centreX
            val dy = y + 0.5f - centreY
            if (dx * dx + dy * dy < radius * radius) return r * columns + c
        }
        return row * columns + column
    }

    private fun hasTab(column: Int, row: Int, upDown: Boolean) = ((column + row) % 2 == 0) != upDown

    private companion object {
        val SIDES = listOf(-1 to 0, 1 to 0, 0 to -1, 0 to 1)
    }
}
